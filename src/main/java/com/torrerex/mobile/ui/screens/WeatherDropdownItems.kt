/*
 * Renders one dropdown entry per weather option; a click writes that option into the shared
 * selection state and collapses the menu, which recomposes whoever reads both states.
 */
package com.torrerex.mobile.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Both states are held by reference, so writes here reach the caller that owns them.
 */
private class WeatherDropdownItems(
    private val weatherOptions: List<String>,
    private val selectedWeather: MutableState<String>,
    private val weatherDropdownExpanded: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Entries follow list order; an empty list renders no entries.
        weatherOptions.forEach { weather ->
            DropdownMenuItem(
                text = {
                    Text(text = weather)
                },
                // Selects this weather option and closes the menu.
                onClick = remember(weather) {
                    {
                        selectedWeather.value = weather
                        weatherDropdownExpanded.value = false
                    }
                }
            )
        }
    }
}
