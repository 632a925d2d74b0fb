/*
 * Sends a clock-out request for the attendance record with the given id and reports the outcome
 * through message and messageIsError. On success todayAttendance becomes null and loadAttendance
 * is called for page 1. Any exception becomes the generic connection error, and clockingOut is
 * reset in every case.
 */
package com.torrerex.mobile.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.torrerex.mobile.data.api.RetrofitClient
import com.torrerex.mobile.data.models.Attendance
import kotlinx.coroutines.CoroutineScope

private suspend fun clockOutAttendance(
    id: Int?,
    todayAttendance: MutableState<Attendance?>,
    message: MutableState<String>,
    messageIsError: MutableState<Boolean>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    attendanceList: MutableState<List<Attendance>>,
    currentPage: MutableIntState,
    lastPage: MutableIntState,
    todayDate: String,
    clockingOut: MutableState<Boolean>
) {
    try {
        val response = RetrofitClient.apiService.clockOut(id!!)
        if (response.isSuccessful && response.body()?.success == true) {
            // This is cleared before loadAttendance starts, and loadAttendance receives the same
            // state holder.
            todayAttendance.value = null
            message.value = "Clocked out successfully!"
            messageIsError.value = false
            loadAttendance(scope, isLoading, attendanceList, currentPage, lastPage, todayDate, todayAttendance, 1)
        } else {
            // The fallback text is used when the body or its message is null.
            message.value = response.body()?.message ?: "Clock out failed."
            messageIsError.value = true
        }
    } catch (e: Exception) {
        message.value = "Connection error."
        messageIsError.value = true
    } finally {
        clockingOut.value = false
    }
}
