/*
 * Builds the attendance screen: a header with today's date, Clock In and Clock Out buttons, a
 * status banner, and a paged history list loaded from the API. All state lives in remembered
 * Compose variables that the nested functions and click handlers write to directly. loadAttendance
 * fills the list, the page counters and todayAttendance, which is the open record for today.
 * Clock-in posts today's date and the current time, then reloads page 1 so that open record can be
 * found. Clock-out needs todayAttendance's id, clears it on success and reloads. The two buttons
 * are disabled while either request is in flight.
 */
package com.torrerex.mobile.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Login
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.torrerex.mobile.data.api.RetrofitClient
import com.torrerex.mobile.data.models.Attendance
import com.torrerex.mobile.data.models.ClockInRequest
import com.torrerex.mobile.ui.components.EmptyState
import com.torrerex.mobile.ui.components.LoadingScreen
import com.torrerex.mobile.ui.theme.Accent
import com.torrerex.mobile.ui.theme.Background
import com.torrerex.mobile.ui.theme.Border
import com.torrerex.mobile.ui.theme.Yellow as Gold
import com.torrerex.mobile.ui.theme.Primary
import com.torrerex.mobile.ui.theme.Red
import com.torrerex.mobile.ui.theme.Surface
import com.torrerex.mobile.ui.theme.TextPrimary
import com.torrerex.mobile.ui.theme.TextSecondary

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

@Composable
fun AttendanceScreen(navController: NavController) {
    // The scope is tied to this composition, so any request still running is cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    var attendanceList   by remember { mutableStateOf<List<Attendance>>(emptyList()) }
    var isLoading        by remember { mutableStateOf(true) }
    // True while a later page loads; Load More is disabled meanwhile, so a second tap cannot ask
    // for the same page again.
    var isLoadingMore    by remember { mutableStateOf(false) }
    // currentPage and totalPages both start at 1, so Load More stays hidden until a response
    // supplies the server's real page counts.
    var currentPage      by remember { mutableIntStateOf(1) }
    var totalPages       by remember { mutableIntStateOf(1) }
    var isClockingIn     by remember { mutableStateOf(false) }
    var isClockingOut    by remember { mutableStateOf(false) }
    // Holds the record whose id Clock Out sends. Only loadAttendance sets it to a found record,
    // and only a successful clock-out clears it.
    var todayAttendance  by remember { mutableStateOf<Attendance?>(null) }
    var statusMessage    by remember { mutableStateOf("") }
    var isStatusError    by remember { mutableStateOf(false) }

    // Each call reads the date at that moment, so a screen left open past midnight clocks in on
    // the new day. It is both the date sent on clock-in and the key for matching today's rows, so
    // server dates must use the same yyyy-MM-dd form to match. What is sent is written with
    // Latin digits whatever the device's locale, since the server reads them.
    val today        = remember { { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()) } }
    val todayDisplay = remember { { SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.getDefault()).format(Date()) } }
    // remember holds a lambda rather than a string, so each currentTime() call formats the
    // wall-clock time at that moment, as today() and todayDisplay() do.
    val currentTime  = remember { { SimpleDateFormat("HH:mm:ss", Locale.US).format(Date()) } }

    fun loadAttendance(page: Int) {
        scope.launch {
            try {
                // Only a page-1 load shows the full-screen loader. Loading a later page leaves the
                // list on screen; a reload after clock-in or clock-out briefly replaces the whole
                // screen, while statusMessage survives because it is remembered.
                isLoading = page == 1
                isLoadingMore = page > 1
                val response = RetrofitClient.apiService.getAttendance(page = page)
                if (response.isSuccessful && response.body()?.success == true) {
                    // body() and success were checked just above. A null data field throws here
                    // and falls into the catch, leaving the list unchanged.
                    val paginated = response.body()!!.data!!
                    // Page 1 replaces the list and later pages are appended. For example, if page
                    // 1 returns 10 rows and page 2 returns 10, the list holds 20 after Load More.
                    attendanceList = if (page == 1) paginated.data
                    else attendanceList + paginated.data
                    // The server's own currentPage and lastPage drive whether Load More is shown.
                    currentPage = paginated.currentPage
                    totalPages  = paginated.lastPage

                    // Find if clocked in today but not out yet
                    todayAttendance = paginated.data.firstOrNull {
                        // Only the page just fetched is searched. If it has no open row for today,
                        // the elvis keeps the previous value, which clock-out has already set to
                        // null before its reload.
                        it.date == today() && it.checkOut == null
                    } ?: todayAttendance
                } else {
                    // The banner tells of the failure, so an empty history is not taken for none.
                    statusMessage = response.body()?.message ?: "Failed to load attendance."
                    isStatusError = true
                }
            } catch (_: Exception) {
                statusMessage = "Failed to load attendance. Try again."
                isStatusError = true
            } finally { isLoading = false; isLoadingMore = false }
        }
    }

    // Converts 24-hour "HH:mm:ss" string to 12-hour "hh:mm AM/PM"
    fun formatTime12h(time: String?): String {
        // Null or blank input, for example a checkOut still open, renders as "--".
        if (time.isNullOrBlank()) return "--"
        return try {
            val input  = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            val output = SimpleDateFormat("hh:mm a", Locale.getDefault())
            // For example, "14:05:30" becomes "02:05 PM", with the AM/PM marker taken from the
            // default locale. Text the input pattern cannot parse, such as "14:05", throws and is
            // returned unchanged by the catch.
            output.format(input.parse(time)!!)
        } catch (_: Exception) { time }
    }

    // The Unit key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { loadAttendance(1) }

    // The early return means the header and buttons are not drawn at all while isLoading is true.
    if (isLoading) { LoadingScreen("Loading attendance...") ; return }

    Column(Modifier.fillMaxSize().background(Background)) {

        // ── Header with Clock In / Out ─────────────────────────────────────────
        Column(
            Modifier.fillMaxWidth().background(Surface).padding(horizontal = 8.dp, vertical = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Back leaves the screen by popping the navigation stack.
                IconButton(onClick = { navController.popBackStack() }) {
                    Icon(Icons.Filled.ArrowBack, null, tint = TextPrimary, modifier = Modifier.size(20.dp))
                }
                Text("Attendance", color = TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            }

            Spacer(Modifier.height(8.dp))

            Text(todayDisplay(), color = Primary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(4.dp))
            // The raw yyyy-MM-dd string is shown under the long-form date; it is the same value
            // sent on clock-in.
            Text(today(), color = TextSecondary, fontSize = 13.sp)

            // Status message
            if (statusMessage.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                // isStatusError picks the banner colour, red for failures and accent for success,
                // and the text uses the matching full-strength colour.
                Surface(Modifier.fillMaxWidth(), RoundedCornerShape(8.dp),
                    color = if (isStatusError) Red.copy(alpha = 0.1f) else Accent.copy(alpha = 0.1f)) {
                    Text(statusMessage, Modifier.padding(10.dp), color = if (isStatusError) Red else Accent,
                        fontSize = 13.sp, textAlign = TextAlign.Center)
                }
            }

            Spacer(Modifier.height(20.dp))

            // Both buttons use enabled = !isClockingIn && !isClockingOut, so only one clock
            // request can be in flight at a time.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // CLOCK IN button
                Button(
                    onClick = {
                        isClockingIn   = true
                        statusMessage  = ""
                        scope.launch {
                            try {
                                // The date and time are both read at tap time.
                                val res = RetrofitClient.apiService.clockIn(
                                    ClockInRequest(date = today(), time = currentTime())
                                )
                                if (res.isSuccessful && res.body()?.success == true) {
                                    // currentTime() is called again after the response arrives, so
                                    // the time shown can differ from the time sent by however long
                                    // the request took.
                                    statusMessage = "Clocked in at ${formatTime12h(currentTime())}"
                                    isStatusError = false
                                    // The reload is what sets todayAttendance to the new open
                                    // record, which Clock Out needs.
                                    loadAttendance(1)
                                } else {
                                    // The server's message is preferred. With Retrofit, an
                                    // unsuccessful HTTP response has a null body(), so non-2xx
                                    // replies always show this fallback text.
                                    statusMessage = res.body()?.message ?: "Already clocked in today."
                                    isStatusError = true
                                }
                            } catch (e: Exception) {
                                // Any thrown exception, network or parsing, ends up here, and
                                // finally re-enables both buttons.
                                statusMessage = "Failed to clock in. Try again."
                                isStatusError = true
                            } finally { isClockingIn = false }
                        }
                    },
                    modifier = Modifier.weight(1f).height(56.dp),
                    enabled  = !isClockingIn && !isClockingOut,
                    shape    = RoundedCornerShape(12.dp),
                    colors   = ButtonDefaults.buttonColors(containerColor = Accent)
                ) {
                    // The spinner replaces the label only on the button whose request is running.
                    if (isClockingIn) CircularProgressIndicator(Modifier.size(22.dp), color = Color.White, strokeWidth = 2.dp)
                    else Text("Clock In", color = Background, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }

                // CLOCK OUT button
                Button(
                    onClick = {
                        val id = todayAttendance?.id
                        if (id == null) {
                            // With no open record known, no request is sent. return@Button leaves
                            // only this onClick lambda, and the busy flags are never set.
                            statusMessage = "No active clock-in found for today."
                            isStatusError = true
                            return@Button
                        }
                        isClockingOut = true
                        statusMessage = ""
                        scope.launch {
                            try {
                                // Clock-out is addressed by the record id alone; no time is sent
                                // from the device.
                                val res = RetrofitClient.apiService.clockOut(id = id)
                                if (res.isSuccessful && res.body()?.success == true) {
                                    statusMessage = "Clocked out successfully."
                                    isStatusError = false
                                    // Cleared before the reload because loadAttendance keeps the
                                    // old value when it finds no match; otherwise the closed
                                    // record would remain the clock-out target.
                                    todayAttendance = null
                                    loadAttendance(1)
                                } else {
                                    statusMessage = res.body()?.message ?: "Failed to clock out."
                                    isStatusError = true
                                }
                            } catch (e: Exception) {
                                statusMessage = "Failed to clock out. Try again."
                                isStatusError = true
                            } finally { isClockingOut = false }
                        }
                    },
                    modifier = Modifier.weight(1f).height(56.dp),
                    enabled  = !isClockingIn && !isClockingOut,
                    shape    = RoundedCornerShape(12.dp),
                    colors   = ButtonDefaults.buttonColors(containerColor = Red)
                ) {
                    if (isClockingOut) CircularProgressIndicator(Modifier.size(22.dp), color = Color.White, strokeWidth = 2.dp)
                    else Text("Clock Out", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        // The divider separates the fixed header from the scrolling history below.
        HorizontalDivider(thickness = 1.dp, color = Border)

        // ── Attendance History ─────────────────────────────────────────────────
        if (attendanceList.isEmpty()) {
            // Shown both when the server has no records and when the first load failed, since a
            // failure leaves the list empty; the banner above then tells of the failure.
            EmptyState("No Attendance Records", "Your attendance history will appear here.")
        } else {
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding     = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The title is a list item, so it scrolls away with the records instead of staying
                // pinned.
                item {
                    Text("Attendance History", color = TextPrimary, fontSize = 18.sp,
                        fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 4.dp))
                }

                items(attendanceList) { attendance ->
                    val isToday = attendance.date == today()
                    // Today's card gets 3 dp of elevation and the others 1 dp, as its only
                    // raised-card cue.
                    Card(
                        Modifier.fillMaxWidth(),
                        RoundedCornerShape(10.dp),
                        CardDefaults.cardColors(containerColor = Surface),
                        CardDefaults.cardElevation(if (isToday) 3.dp else 1.dp)
                    ) {
                        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            // Date pill
                            Box(
                                Modifier.width(52.dp).background(
                                    if (isToday) Primary.copy(alpha = 0.2f) else Border,
                                    RoundedCornerShape(8.dp)
                                ).padding(8.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    // Reads characters 8-9 as the day, so date must be at least
                                    // ten characters in yyyy-MM-dd form.
                                    Text(
                                        attendance.date!!.substring(8, 10),
                                        color = if (isToday) Primary else TextPrimary,
                                        fontSize = 20.sp, fontWeight = FontWeight.Bold
                                    )
                                    // Characters 5-6 give the month and 0-3 the year, shown as
                                    // month/year under the day.
                                    Text(
                                        attendance.date.substring(5, 7) + "/" + attendance.date.substring(0, 4),
                                        color = TextSecondary, fontSize = 9.sp
                                    )
                                }
                            }

                            Spacer(Modifier.width(12.dp))

                            Column(Modifier.weight(1f)) {
                                // The label matches on the same today string used for the pill
                                // colour and the card elevation.
                                Text(
                                    if (isToday) "Today" else attendance.date!!,
                                    color = if (isToday) Primary else TextPrimary,
                                    fontSize = 13.sp, fontWeight = FontWeight.Bold
                                )
                                Spacer(Modifier.height(5.dp))
                                Row(
                                    Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.SpaceEvenly
                                ) {
                                    // Clock In
                                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                        Icon(Icons.Filled.Login, null, tint = Accent, modifier = Modifier.size(14.dp))
                                        // Check-in times go through formatTime12h, so any
                                        // unparseable value appears as the server sent it.
                                        Text(
                                            formatTime12h(attendance.checkIn),
                                            color = TextPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold
                                        )
                                        Text("In", color = TextSecondary, fontSize = 9.sp)
                                    }
                                    // Divider
                                    Box(Modifier.width(1.dp).height(32.dp).background(Border))
                                    // Clock Out
                                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                        Icon(Icons.Filled.Logout, null, tint = Red, modifier = Modifier.size(14.dp))
                                        // A row that is still open has a null checkOut and shows
                                        // "--" here.
                                        Text(
                                            formatTime12h(attendance.checkOut),
                                            color = TextPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold
                                        )
                                        Text("Out", color = TextSecondary, fontSize = 9.sp)
                                    }
                                    // Divider
                                    Box(Modifier.width(1.dp).height(32.dp).background(Border))
                                    // Total Hours
                                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                        Icon(Icons.Filled.Timer, null, tint = Gold, modifier = Modifier.size(14.dp))
                                        // hoursWorked is shown exactly as the server sends it, with
                                        // no formatting, and "--" when it is null.
                                        Text(
                                            attendance.hoursWorked ?: "--",
                                            color = TextPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold
                                        )
                                        Text("Hours", color = TextSecondary, fontSize = 9.sp)
                                    }
                                }
                            }
                        }
                    }
                }

                // Load more
                if (currentPage < totalPages) {
                    // Shown only while currentPage < totalPages. For example, on page 2 of 3 a tap
                    // requests page 3 and appends it, and currentPage 3 then hides the button.
                    item {
                        // loadAttendance with page > 1 keeps the list visible rather than showing
                        // the full-screen loader.
                        OutlinedButton(
                            onClick = { loadAttendance(currentPage + 1) },
                            Modifier.fillMaxWidth(),
                            enabled = !isLoadingMore,
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = Primary)
                        ) { Text("Load More") }
                    }
                }
            }
        }
    }
}
