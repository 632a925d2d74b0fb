/*
 * Holds the app's fixed dark palette as opaque ARGB colors, which Theme.kt maps onto Material
 * color roles.
 */
package com.torrerex.mobile.ui.theme

import androidx.compose.ui.graphics.Color

// CPMS Brand Colors
val Background = Color(0xFF0D1117)
val Surface = Color(0xFF161B22)
val SurfaceLight = Color(0xFF1C2333)
val Card = Color(0xFF21262D)
val Border = Color(0xFF30363D)
val BorderLight = Color(0xFF484F58)

/**
 * Primary, PrimaryLight, Accent and Purple become the primary, primaryContainer, secondary and
 * tertiary roles.
 */
val Primary = Color(0xFF007ACC)
val PrimaryLight = Color(0xFF1A8AD4)
val Accent = Color(0xFF4EC9B0)
val Purple = Color(0xFFC586C0)

val Red = Color(0xFFF44747)
val Orange = Color(0xFFCE9178)
val Yellow = Color(0xFFDCDCAA)
val Green = Color(0xFF6A9955)

val TextPrimary = Color(0xFFE6EDF3)
val TextSecondary = Color(0xFF8B949E)
/**
 * TextMuted has the same value as BorderLight.
 */
val TextMuted = Color(0xFF484F58)
