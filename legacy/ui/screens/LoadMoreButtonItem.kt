/*
 * Renders a full-width Load More button as a lazy list item. A click asks loadAttendance for the
 * page after currentPage, passing the same shared states that the clock-in and clock-out paths
 * use.
 */
package com.torrerex.mobile.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.torrerex.mobile.data.models.Attendance
import kotlinx.coroutines.CoroutineScope

@Composable
private fun LazyItemScope.LoadMoreButtonItem(scope: CoroutineScope, currentPage: MutableIntState, isLoading: MutableState<Boolean>, attendanceList: MutableState<List<Attendance>>, lastPage: MutableIntState, todayDate: String, todayAttendance: MutableState<Attendance?>) {
    TextButton(onClick = {
        loadAttendance(
            scope = scope,
            isLoading = isLoading,
            attendanceList = attendanceList,
            currentPage = currentPage,
            lastPage = lastPage,
            todayDate = todayDate,
            todayAttendance = todayAttendance,
            page = currentPage.intValue + 1
        )
    }, modifier = Modifier.fillMaxWidth()) { Text("Load More") }
}
