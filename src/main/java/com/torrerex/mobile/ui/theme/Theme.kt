/*
 * Wraps content in Material 3 with a single dark color scheme built from the palette in Color.kt
 * and the default typography. There is no light scheme, so the app looks the same whatever the
 * system setting is.
 */
package com.torrerex.mobile.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Built once when the file loads. Roles not set here, such as the secondary containers, keep the
 * darkColorScheme defaults.
 */
private val DarkColorScheme = darkColorScheme(
    primary = Primary,
    onPrimary = Color.White,
    primaryContainer = PrimaryLight,
    secondary = Accent,
    onSecondary = Color.White,
    tertiary = Purple,
    background = Background,
    onBackground = TextPrimary,
    surface = Surface,
    onSurface = TextPrimary,
    surfaceVariant = Card,
    onSurfaceVariant = TextSecondary,
    error = Red,
    onError = Color.White,
    outline = Border,
    outlineVariant = BorderLight,
)

@Composable
fun CPMSTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = DarkColorScheme,
        typography = Typography(),
        content = content
    )
}
