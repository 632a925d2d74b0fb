/*
 * Sends a clock-in request for today's date and the time returned by currentTime, then reports the
 * outcome through the shared message and messageIsError states. On success it stores the returned
 * record in todayAttendance and calls loadAttendance for page 1. clockingIn is only ever cleared
 * here, never set.
 */
package com.torrerex.mobile.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.torrerex.mobile.data.api.RetrofitClient
import com.torrerex.mobile.data.models.Attendance
import kotlinx.coroutines.CoroutineScope

private suspend fun clockInAttendance(
    todayDate: String,
    currentTime: () -> String,
    todayAttendance: MutableState<Attendance?>,
    message: MutableState<String>,
    messageIsError: MutableState<Boolean>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    attendanceList: MutableState<List<Attendance>>,
    currentPage: MutableIntState,
    lastPage: MutableIntState,
    clockingIn: MutableState<Boolean>
) {
        try {
            val response = RetrofitClient.apiService.clockIn(
                mapOf("team_member_id" to "1", "project_id" to "1", "date" to todayDate, "check_in" to currentTime())
            )
            // Both the HTTP status and the body's success flag must hold, so a 2xx reply with
            // success false or an empty body takes the failure branch.
            if (response.isSuccessful && response.body()?.success == true) {
                todayAttendance.value = response.body()!!.data
                message.value = "Clocked in successfully!"
                messageIsError.value = false
                loadAttendance(scope, isLoading, attendanceList, currentPage, lastPage, todayDate, todayAttendance, 1)
            } else {
                // The server's message is preferred, and the fixed text is used when the body or
                // its message is null.
                message.value = response.body()?.message ?: "Clock in failed."
                messageIsError.value = true
            }
        } catch (e: Exception) {
            message.value = "Connection error."
            messageIsError.value = true
        } finally {
            // This runs after success, failure and exceptions alike, so clockingIn never stays
            // true once the call ends.
            clockingIn.value = false
        }
}
