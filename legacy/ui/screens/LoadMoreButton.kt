/*
 * Draws a full-width "Load More" text button inside a lazy list item. A click hands the caller's
 * coroutine scope and the shared loading, list, current-page and last-page states to
 * checklistsTabLoadChecklists, along with the number of the next page.
 */
package com.torrerex.mobile.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.torrerex.mobile.data.models.SafetyChecklist

import kotlinx.coroutines.CoroutineScope

/**
 * currentPage.intValue + 1 is read inside the lambda body, so it is evaluated at click time: if
 * the page is 3 when tapped, page 4 is requested.
 */
@Composable
internal fun LazyItemScope.LoadMoreButton(
    scope: CoroutineScope,
    currentPage: MutableIntState,
    isLoading: MutableState<Boolean>,
    checklists: MutableState<List<SafetyChecklist>>,
    lastPage: MutableIntState
) {
    // Requests the page after the current one
    val onClick = remember(scope) {
        { checklistsTabLoadChecklists(scope, isLoading, checklists, currentPage, lastPage, currentPage.intValue + 1) }
    }
    TextButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Text("Load More")
    }
}
