/*
 * Renders a single bold title line from a shared, observable project holder, so writing its value
 * recomposes the text.
 */
package com.torrerex.mobile.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.torrerex.mobile.data.models.Project
import com.torrerex.mobile.ui.theme.TextPrimary as textPrimary

internal class ProjectTitle(
    private val projectState: MutableState<Project?>,
) {
    @Composable
    operator fun invoke() {
        // A null project yields the fixed fallback label instead of an empty title.
        val title = projectState.value?.name ?: "Project Detail"
        Text(
            title,
            fontSize = 18.sp,
            color = textPrimary,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
    }
}
