/*
 * Draws a back-arrow button that pops one entry off the navigation controller's back stack on tap.
 */
package com.torrerex.mobile.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

import com.torrerex.mobile.ui.theme.TextPrimary as textPrimary

internal class ProjectBackButton(
    private val navController: NavController,
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = { navController.popBackStack() }) {
            // Back is the accessibility description, and the auto-mirrored arrow flips in
            // right-to-left layouts.
            Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = textPrimary)
        }
    }
}
