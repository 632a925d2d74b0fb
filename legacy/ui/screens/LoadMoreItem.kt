/*
 * Shows a full-width button that asks loadReports for the page after currentPage. It passes along
 * the shared loading flag, report list and page counters so that call can update them.
 */
package com.torrerex.mobile.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.torrerex.mobile.data.models.DailyReport
import kotlinx.coroutines.CoroutineScope

@Composable
private fun LoadMoreItem(
    scope: CoroutineScope,
    currentPage: MutableIntState,
    isLoading: MutableState<Boolean>,
    reports: MutableState<List<DailyReport>>,
    lastPage: MutableIntState,
) {
    // Remembered per scope, yet currentPage is read at click time, so on page 2 a click requests
    // page 3.
    val loadMore =
        remember(scope) {
            {
                val nextPage = currentPage.intValue + 1
                loadReports(scope, isLoading, reports, currentPage, lastPage, nextPage)
            }
        }

    TextButton(
        onClick = loadMore,
        modifier = Modifier.fillMaxWidth(),
    ) { loadMoreButtonLabel() }
}
