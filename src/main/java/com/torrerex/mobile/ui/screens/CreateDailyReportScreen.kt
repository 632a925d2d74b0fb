/*
 * Shows a form for creating a daily site report and sends it to the server. On first composition
 * it loads the project list once. Each field lives in its own remembered state. On submit it
 * checks that a project is picked and the work summary is filled in, then builds a
 * DailyReportRequest in which blank optional text becomes null and numeric text is parsed, posts
 * it, and goes back on success. Validation and submit errors share one banner at the top. A
 * submitting flag disables the button until the request finishes.
 */
package com.torrerex.mobile.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.torrerex.mobile.data.api.RetrofitClient
import com.torrerex.mobile.data.models.DailyReportRequest
import com.torrerex.mobile.data.models.Project
import com.torrerex.mobile.ui.theme.Background as background
import com.torrerex.mobile.ui.theme.Border as border
import com.torrerex.mobile.ui.theme.Card as card
import com.torrerex.mobile.ui.theme.Primary as primary
import com.torrerex.mobile.ui.theme.Red as red
import com.torrerex.mobile.ui.theme.Surface as surface
import com.torrerex.mobile.ui.theme.TextPrimary as textPrimary
import com.torrerex.mobile.ui.theme.TextSecondary as textSecondary

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

// ─── Create Daily Report Screen ───────────────────────────────────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateDailyReportScreen(navController: NavController) {
    // The scope belongs to this composition, so the coroutine launched from the submit click is
    // cancelled if the screen leaves composition mid-request.
    val scope = rememberCoroutineScope()

    // Starts empty and is only replaced by a successful load, so if the load fails the project
    // dropdown opens with no items and the banner tells why.
    var projects by remember { mutableStateOf<List<Project>>(emptyList()) }
    // Stays null until the user picks an item, and the submit handler refuses to continue while it
    // is null.
    var selectedProject by remember { mutableStateOf<Project?>(null) }
    var projectDropdownExpanded by remember { mutableStateOf(false) }

    // Date defaults to today, in Latin digits whatever the device's locale, since the server reads it
    val todayStr = remember { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()) }
    // Free text prefilled with today's date in yyyy-MM-dd form, for example 2024-03-07 style. The
    // screen sends whatever is typed here without checking its format.
    var reportDate by remember { mutableStateOf(todayStr) }

    // A plain list rebuilt on every recomposition. An empty selectedWeather means nothing was
    // chosen and is sent as null.
    val weatherOptions = listOf("Sunny", "Cloudy", "Rainy", "Stormy", "Windy")
    var selectedWeather by remember { mutableStateOf("") }
    var weatherDropdownExpanded by remember { mutableStateOf(false) }
    var temperature by remember { mutableStateOf("") }
    var workSummary by remember { mutableStateOf("") }
    var issues by remember { mutableStateOf("") }
    var safetyNotes by remember { mutableStateOf("") }
    // Parsed with toIntOrNull at submit, so "12" becomes 12, while "12.5" or "" becomes null.
    var workforceCount by remember { mutableStateOf("") }
    var equipmentUsed by remember { mutableStateOf("") }
    var materialsUsed by remember { mutableStateOf("") }
    var delays by remember { mutableStateOf("") }
    var nextDayPlan by remember { mutableStateOf("") }

    // While true, the button is disabled and shows a spinner. The finally block of the submit
    // coroutine resets it on every path.
    var submitting by remember { mutableStateOf(false) }
    // An empty string hides the banner. Each new submit attempt clears it before the checks run.
    var error by remember { mutableStateOf("") }

    // The Unit key runs this once when the screen enters composition, not on recompositions. The
    // list is assigned only when the HTTP call succeeds and the body's success flag is true. Any
    // other reply or exception, including one from the !! unwraps on a missing body or data,
    // leaves the list empty and shows the banner.
    LaunchedEffect(Unit) {
        try {
            val res = RetrofitClient.apiService.getProjects(1)
            if (res.isSuccessful && res.body()?.success == true) projects = res.body()!!.data!!.data
            else error = "Failed to load projects."
        } catch (_: Exception) { error = "Failed to load projects." }
    }

    // One colour set shared by every text field, so a change here restyles the whole form.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor        = textPrimary,
        unfocusedTextColor      = textPrimary,
        focusedContainerColor   = surface,
        unfocusedContainerColor = surface,
        cursorColor             = primary,
        focusedBorderColor      = primary,
        unfocusedBorderColor    = border
    )

    // The outer column holds a fixed top bar above a form area that scrolls separately, so the
    // back button stays visible while scrolling.
    Column(modifier = Modifier.fillMaxSize().background(background)) {

        // Top bar
        Surface(color = surface) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Leaves the screen without submitting, and the remembered field values are
                // discarded with it.
                IconButton(onClick = { navController.popBackStack() }) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = textPrimary)
                }
                Text("Create Daily Report", fontSize = 18.sp, fontWeight = FontWeight.SemiBold, color = textPrimary)
            }
        }
        HorizontalDivider(thickness = 1.dp, color = border)

        // Padding comes after verticalScroll, so it is applied inside the scrolled content and
        // scrolls with it instead of framing the viewport.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The banner sits at the top of the scrolled content, so a long form may need
            // scrolling up to see an error set by the submit button.
            if (error.isNotEmpty()) {
                Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp), color = red.copy(alpha = 0.1f)) {
                    Text(error, modifier = Modifier.padding(10.dp), color = red, fontSize = 13.sp, textAlign = TextAlign.Center)
                }
            }

            // ── Basic Info ──
            Text("Basic Information", fontSize = 18.sp, fontWeight = FontWeight.SemiBold, color = textPrimary)

            FormLabel("PROJECT")
            // Tapping the anchor field toggles projectDropdownExpanded through onExpandedChange.
            // Choosing an item or dismissing the menu sets it back to false.
            ExposedDropdownMenuBox(
                expanded = projectDropdownExpanded,
                onExpandedChange = { projectDropdownExpanded = it }
            ) {
                // Read-only, with a no-op onValueChange, so the only way to set it is through the
                // menu. It shows the selected project's name, or an empty string so the
                // placeholder appears. menuAnchor positions the menu against this field.
                OutlinedTextField(
                    value = selectedProject?.name ?: "",
                    onValueChange = {},
                    modifier = Modifier.fillMaxWidth().menuAnchor(),
                    readOnly = true,
                    placeholder = { Text("Select project", color = textSecondary) },
                    shape = RoundedCornerShape(10.dp),
                    colors = fieldColors,
                    trailingIcon = {
                        ExposedDropdownMenuDefaults.TrailingIcon(expanded = projectDropdownExpanded)
                    }
                )
                ExposedDropdownMenu(
                    expanded = projectDropdownExpanded,
                    onDismissRequest = { projectDropdownExpanded = false },
                    modifier = Modifier.background(card)
                ) {
                    // The highlighted row is chosen by comparing ids, so it still matches if the
                    // projects list is reloaded with new objects carrying the same id.
                    projects.forEach { p ->
                        DropdownMenuItem(
                            text = { Text(p.name, color = textPrimary, fontSize = 14.sp) },
                            onClick = { selectedProject = p; projectDropdownExpanded = false },
                            colors = MenuDefaults.itemColors(textColor = textPrimary),
                            modifier = Modifier.background(
                                if (selectedProject?.id == p.id) primary.copy(alpha = 0.1f) else card
                            )
                        )
                    }
                }
            }

            FormLabel("REPORT DATE")
            // An ordinary editable field; unlike the dropdowns, typing here updates the state
            // directly.
            OutlinedTextField(
                value = reportDate,
                onValueChange = { reportDate = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("YYYY-MM-DD", color = textSecondary) },
                shape = RoundedCornerShape(10.dp),
                colors = fieldColors,
                singleLine = true
            )

            FormLabel("WEATHER")
            ExposedDropdownMenuBox(
                expanded = weatherDropdownExpanded,
                onExpandedChange = { weatherDropdownExpanded = it }
            ) {
                // Uses the same read-only dropdown pattern as the project picker. The stored value
                // is the option string itself.
                OutlinedTextField(
                    value = selectedWeather,
                    onValueChange = {},
                    modifier = Modifier.fillMaxWidth().menuAnchor(),
                    readOnly = true,
                    placeholder = { Text("Select weather", color = textSecondary) },
                    shape = RoundedCornerShape(10.dp),
                    colors = fieldColors,
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = weatherDropdownExpanded) }
                )
                ExposedDropdownMenu(
                    expanded = weatherDropdownExpanded,
                    onDismissRequest = { weatherDropdownExpanded = false },
                    modifier = Modifier.background(card)
                ) {
                    weatherOptions.forEach { w ->
                        DropdownMenuItem(
                            text = { Text(w, color = textPrimary, fontSize = 14.sp) },
                            onClick = { selectedWeather = w; weatherDropdownExpanded = false },
                            colors = MenuDefaults.itemColors(textColor = textPrimary),
                            modifier = Modifier.background(if (selectedWeather == w) primary.copy(alpha = 0.1f) else card)
                        )
                    }
                }
            }

            FormLabel("TEMPERATURE")
            // The number keyboard type only asks for a numeric keyboard and does not filter
            // characters, which is why the value is parsed leniently at submit.
            OutlinedTextField(
                value = temperature, onValueChange = { temperature = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("e.g. 28", color = textSecondary) },
                shape = RoundedCornerShape(10.dp),
                colors = fieldColors,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true
            )

            Spacer(Modifier.height(4.dp))
            Text("Report Details", fontSize = 18.sp, fontWeight = FontWeight.SemiBold, color = textPrimary)

            FormLabel("WORK SUMMARY")
            // heightIn sets a minimum height, and maxLines caps the visible lines at six. Longer
            // text scrolls inside the field.
            OutlinedTextField(
                value = workSummary, onValueChange = { workSummary = it },
                modifier = Modifier.fillMaxWidth().heightIn(min = 100.dp),
                placeholder = { Text("Describe the work completed today", color = textSecondary) },
                shape = RoundedCornerShape(10.dp),
                colors = fieldColors,
                maxLines = 6
            )

            FormLabel("ISSUES")
            OutlinedTextField(
                value = issues, onValueChange = { issues = it },
                modifier = Modifier.fillMaxWidth().heightIn(min = 80.dp),
                placeholder = { Text("Any issues encountered", color = textSecondary) },
                shape = RoundedCornerShape(10.dp),
                colors = fieldColors,
                maxLines = 4
            )

            FormLabel("SAFETY NOTES")
            OutlinedTextField(
                value = safetyNotes, onValueChange = { safetyNotes = it },
                modifier = Modifier.fillMaxWidth().heightIn(min = 80.dp),
                placeholder = { Text("Safety observations", color = textSecondary) },
                shape = RoundedCornerShape(10.dp),
                colors = fieldColors,
                maxLines = 4
            )

            FormLabel("WORKFORCE COUNT")
            // Any text that does not parse as a whole number is silently sent as null rather than
            // shown as an error.
            OutlinedTextField(
                value = workforceCount, onValueChange = { workforceCount = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Number of workers", color = textSecondary) },
                shape = RoundedCornerShape(10.dp),
                colors = fieldColors,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true
            )

            Spacer(Modifier.height(4.dp))
            Text("Additional Information", fontSize = 18.sp, fontWeight = FontWeight.SemiBold, color = textPrimary)

            FormLabel("EQUIPMENT USED")
            OutlinedTextField(
                value = equipmentUsed, onValueChange = { equipmentUsed = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("List equipment used", color = textSecondary) },
                shape = RoundedCornerShape(10.dp),
                colors = fieldColors,
                maxLines = 3
            )

            FormLabel("MATERIALS USED")
            OutlinedTextField(
                value = materialsUsed, onValueChange = { materialsUsed = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("List materials used", color = textSecondary) },
                shape = RoundedCornerShape(10.dp),
                colors = fieldColors,
                maxLines = 3
            )

            FormLabel("DELAYS")
            OutlinedTextField(
                value = delays, onValueChange = { delays = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Any delays", color = textSecondary) },
                shape = RoundedCornerShape(10.dp),
                colors = fieldColors,
                maxLines = 3
            )

            FormLabel("NEXT DAY PLAN")
            OutlinedTextField(
                value = nextDayPlan, onValueChange = { nextDayPlan = it },
                modifier = Modifier.fillMaxWidth().heightIn(min = 80.dp),
                placeholder = { Text("Plan for tomorrow", color = textSecondary) },
                shape = RoundedCornerShape(10.dp),
                colors = fieldColors,
                maxLines = 4
            )

            Spacer(Modifier.height(8.dp))

            // The checks run in order and stop at the first failure, so a form missing both the
            // project and the summary only reports the project. Setting submitting before the
            // launch disables the button within the same click, so a quick second tap cannot start
            // a second request.
            Button(
                onClick = {
                    if (selectedProject == null) { error = "Please select a project."; return@Button }
                    if (workSummary.isBlank()) { error = "Work summary is required."; return@Button }

                    error = ""; submitting = true
                    scope.launch {
                        try {
                            // selectedProject was checked for null just before the launch.
                            // Optional text fields go through ifBlank, so "  " or "" becomes null,
                            // while the required work summary is sent as typed.
                            val body = DailyReportRequest(
                                projectId     = selectedProject!!.id,
                                reportDate    = reportDate,
                                weather       = selectedWeather.ifBlank { null },
                                temperature   = temperature.toDoubleOrNull(),
                                workSummary   = workSummary,
                                issues        = issues.ifBlank { null },
                                safetyNotes   = safetyNotes.ifBlank { null },
                                workforceCount = workforceCount.toIntOrNull(),
                                equipmentUsed = equipmentUsed.ifBlank { null },
                                materialsUsed = materialsUsed.ifBlank { null },
                                delays        = delays.ifBlank { null },
                                nextDayPlan   = nextDayPlan.ifBlank { null }
                            )
                            // Success is judged only by the HTTP status, and on success the screen
                            // pops back. Any other status is shown with its code, for example
                            // "Submission failed: 422".
                            val res = RetrofitClient.apiService.createDailyReport(body)
                            if (res.isSuccessful) navController.popBackStack()
                            else error = "Submission failed: ${res.code()}"
                        } catch (e: Exception) {
                            // Network or parsing exceptions all produce the same generic message,
                            // and the form keeps its values so the user can retry.
                            error = "Something went wrong. Please try again."
                        } finally {
                            // Runs after success, failure or exception alike, which re-enables the
                            // button for a retry.
                            submitting = false
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                enabled = !submitting,
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = primary)
            ) {
                // The spinner replaces the label inside the same 52 dp button, so the layout does
                // not shift while a request is in flight.
                if (submitting) CircularProgressIndicator(modifier = Modifier.size(22.dp), color = Color.White, strokeWidth = 2.dp)
                else Text("Submit Report", fontSize = 16.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp)
            }

            // Bottom space so the submit button is not flush against the screen edge when scrolled
            // to the end.
            Spacer(Modifier.height(24.dp))
        }
    }
}

// ─── Reusable composables ─────────────────────────────────────────────────────

@Composable
private fun FormLabel(text: String) {
    // Renders the small caption shown above each field. Callers pass the text already in capitals,
    // and it fills the width so it aligns with the full-width field below it.
    Text(
        text = text,
        color = textSecondary,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = 0.5.sp,
        modifier = Modifier.fillMaxWidth()
    )
}
