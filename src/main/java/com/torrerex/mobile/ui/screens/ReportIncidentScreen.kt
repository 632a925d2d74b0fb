/*
 * Renders a form for reporting a safety incident against a project and posts it to the backend
 * through RetrofitClient.apiService. On first composition a LaunchedEffect loads the project list
 * for the project picker, and every other field lives in remembered Compose state inside this one
 * function. Pressing the submit button runs client-side checks in a fixed order. It then launches
 * a coroutine that builds an IncidentRequest and sends it; on success it marks the previous
 * back-stack entry with result flags before popping back. Failures from validation, the server or
 * the network all land in a single error string shown above the form.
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowDropUp
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavController
import com.torrerex.mobile.data.api.RetrofitClient
import com.torrerex.mobile.data.models.IncidentRequest
import com.torrerex.mobile.data.models.Project
import com.torrerex.mobile.ui.components.formatStatus
import com.torrerex.mobile.ui.theme.Background
import com.torrerex.mobile.ui.theme.Border
import com.torrerex.mobile.ui.theme.Card
import com.torrerex.mobile.ui.theme.Primary
import com.torrerex.mobile.ui.theme.Red
import com.torrerex.mobile.ui.theme.Surface as CpmsSurface
import com.torrerex.mobile.ui.theme.TextSecondary as TextHint
import com.torrerex.mobile.ui.theme.TextPrimary
import com.torrerex.mobile.ui.theme.TextSecondary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * The opt-in is needed because ExposedDropdownMenuBox and menuAnchor are experimental Material 3
 * API. The NavController is used both to go back and to hand result flags to the previous screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReportIncidentScreen(navController: NavController) {
    // This scope is tied to this composition, so the submit coroutine is cancelled if the screen
    // leaves composition while a request is in flight.
    val scope = rememberCoroutineScope()

    // Starts empty and is filled only by the load in LaunchedEffect. Until then, or if that load
    // fails, the project menu opens with no items and the project check blocks submission; a
    // failed load also shows the banner.
    var projects by remember { mutableStateOf<List<Project>>(emptyList()) }
    var selectedProject by remember { mutableStateOf<Project?>(null) }
    var projectDropdownExpanded by remember { mutableStateOf(false) }
    var title by remember { mutableStateOf("") }
    // These raw lowercase values are what the request sends; formatStatus is applied only to what
    // the field and menu items display. The list is not remembered, so it is rebuilt on each
    // recomposition with the same contents.
    val typeOptions = listOf("fall", "electrical", "equipment", "chemical", "fire", "structural", "weather", "other")
    // An empty string stands for nothing chosen, both in the display logic of the type field and
    // in the isEmpty check on submit.
    var selectedType by remember { mutableStateOf("") }
    var typeDropdownExpanded by remember { mutableStateOf(false) }
    val severityOptions = listOf("low", "medium", "high", "critical")
    var selectedSeverity by remember { mutableStateOf("") }
    var severityDropdownExpanded by remember { mutableStateOf(false) }
    var description by remember { mutableStateOf("") }
    var location by remember { mutableStateOf("") }
    // Captured once when the screen is first composed, not at submit time. A form left open for an
    // hour still defaults to the opening time unless the user edits it. Latin digits whatever the
    // device's locale, since the server reads them.
    val nowStr = remember {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
    }
    // Free text prefilled with nowStr. Nothing checks the typed value against the pattern before
    // sending, and a field cleared to blank is sent as null.
    var incidentDatetime by remember { mutableStateOf(nowStr) }
    var injuredPerson by remember { mutableStateOf("") }
    var rootCause by remember { mutableStateOf("") }
    var correctiveAction by remember { mutableStateOf("") }
    // True while a request is in flight. It disables the button and swaps its label for a spinner,
    // so a second tap cannot start a duplicate request.
    var submitting by remember { mutableStateOf(false) }
    // One message slot is shared by validation, HTTP and exception failures; when it is empty, no
    // banner is drawn.
    var error by remember { mutableStateOf("") }

    // Keyed on Unit, so the project load runs once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        try {
            // Only the first page of projects is asked for.
            val response = RetrofitClient.apiService.getProjects(1)
            // isSuccessful covers only 2xx codes, and the body's own success flag must also be
            // true. Otherwise projects keeps its current value and the banner says so.
            if (response.isSuccessful && response.body()?.success == true) {
                // Unwraps the nested data. If either level is null, the !! throws, the catch below
                // shows the banner, and the list stays empty.
                projects = response.body()!!.data!!.data
            } else {
                error = "Failed to load projects."
            }
        } catch (_: Exception) { error = "Failed to load projects." }
    }

    // One color set is shared by every text field, so the dropdown anchors and the plain inputs
    // look identical.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = TextPrimary, unfocusedTextColor = TextPrimary,
        focusedContainerColor = CpmsSurface, unfocusedContainerColor = CpmsSurface,
        cursorColor = Primary, focusedBorderColor = Primary, unfocusedBorderColor = Border
    )

    Column(modifier = Modifier.fillMaxSize().background(Background)) {
        Surface(color = CpmsSurface) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Going back leaves without submitting, and no result flags are set on this path,
                // unlike a successful submit.
                IconButton(onClick = { navController.popBackStack() }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = TextPrimary)
                }
                Text("Report Incident", color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        HorizontalDivider(color = Border, thickness = 1.dp)

        // verticalScroll lets the long form fit small screens. spacedBy puts 16dp between every
        // child, labels included, so the Spacers below add to that gap rather than replace it.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Shown only while error is non-empty. It is cleared only when all submit checks pass,
            // not when the user edits a field.
            if (error.isNotEmpty()) {
                Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp), color = Red.copy(alpha = 0.1f)) {
                    Text(error, modifier = Modifier.padding(10.dp), color = Red, fontSize = 13.sp, textAlign = TextAlign.Center)
                }
            }

            // ── Incident Details ──
            Text("Incident Details", color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)

            IncidentFormLabel("TITLE")
            OutlinedTextField(
                value = title, onValueChange = { title = it },
                modifier = Modifier.fillMaxWidth(), placeholder = { Text("Incident title", color = TextHint) },
                singleLine = true, shape = RoundedCornerShape(10.dp), colors = fieldColors
            )

            IncidentFormLabel("PROJECT")
            // Tapping the anchor toggles projectDropdownExpanded through onExpandedChange; picking
            // an item or dismissing the menu sets it back to false.
            ExposedDropdownMenuBox(
                expanded = projectDropdownExpanded,
                onExpandedChange = { projectDropdownExpanded = it }
            ) {
                // Read-only with a no-op onValueChange, so the value changes only by picking from
                // the menu. menuAnchor ties the menu's position to this field. A project whose
                // name is null shows as blank.
                OutlinedTextField(
                    value = selectedProject?.name ?: "", onValueChange = {},
                    modifier = Modifier.fillMaxWidth().menuAnchor(), readOnly = true,
                    placeholder = { Text("Select a project", color = TextHint) },
                    trailingIcon = { Icon(if (projectDropdownExpanded) Icons.Filled.ArrowDropUp else Icons.Filled.ArrowDropDown, null, tint = TextSecondary) },
                    shape = RoundedCornerShape(10.dp), colors = fieldColors
                )
                ExposedDropdownMenu(
                    expanded = projectDropdownExpanded, onDismissRequest = { projectDropdownExpanded = false },
                    modifier = Modifier.background(Card)
                ) {
                    // Highlights the item equal to selectedProject using Project's equality, so
                    // the current choice stands out when the menu reopens.
                    projects.forEach { project ->
                        DropdownMenuItem(
                            text = { Text(project.name ?: "", color = TextPrimary, fontSize = 14.sp) },
                            onClick = { selectedProject = project; projectDropdownExpanded = false },
                            modifier = Modifier.background(if (project == selectedProject) Primary.copy(alpha = 0.15f) else Card)
                        )
                    }
                }
            }

            IncidentFormLabel("TYPE")
            ExposedDropdownMenuBox(
                expanded = typeDropdownExpanded,
                onExpandedChange = { typeDropdownExpanded = it }
            ) {
                // Shows the formatted label while selectedType keeps the raw option string. For
                // example, choosing "electrical" stores "electrical" and displays
                // formatStatus("electrical").
                OutlinedTextField(
                    value = if (selectedType.isNotEmpty()) formatStatus(selectedType) else "",
                    onValueChange = {}, modifier = Modifier.fillMaxWidth().menuAnchor(),
                    readOnly = true, placeholder = { Text("Select type", color = TextHint) },
                    trailingIcon = { Icon(if (typeDropdownExpanded) Icons.Filled.ArrowDropUp else Icons.Filled.ArrowDropDown, null, tint = TextSecondary) },
                    shape = RoundedCornerShape(10.dp), colors = fieldColors
                )
                ExposedDropdownMenu(
                    expanded = typeDropdownExpanded, onDismissRequest = { typeDropdownExpanded = false },
                    modifier = Modifier.background(Card)
                ) {
                    // Each click writes the raw option to selectedType and closes the menu in the
                    // same handler.
                    typeOptions.forEach { option ->
                        DropdownMenuItem(
                            text = { Text(formatStatus(option), color = TextPrimary, fontSize = 14.sp) },
                            onClick = { selectedType = option; typeDropdownExpanded = false },
                            modifier = Modifier.background(if (option == selectedType) Primary.copy(alpha = 0.15f) else Card)
                        )
                    }
                }
            }

            IncidentFormLabel("SEVERITY")
            ExposedDropdownMenuBox(
                expanded = severityDropdownExpanded,
                onExpandedChange = { severityDropdownExpanded = it }
            ) {
                // Uses the same read-only pattern as the type picker, over the four severity
                // values; the submit check requires one of them.
                OutlinedTextField(
                    value = if (selectedSeverity.isNotEmpty()) formatStatus(selectedSeverity) else "",
                    onValueChange = {}, modifier = Modifier.fillMaxWidth().menuAnchor(),
                    readOnly = true, placeholder = { Text("Select severity", color = TextHint) },
                    trailingIcon = { Icon(if (severityDropdownExpanded) Icons.Filled.ArrowDropUp else Icons.Filled.ArrowDropDown, null, tint = TextSecondary) },
                    shape = RoundedCornerShape(10.dp), colors = fieldColors
                )
                ExposedDropdownMenu(
                    expanded = severityDropdownExpanded, onDismissRequest = { severityDropdownExpanded = false },
                    modifier = Modifier.background(Card)
                ) {
                    severityOptions.forEach { option ->
                        DropdownMenuItem(
                            text = { Text(formatStatus(option), color = TextPrimary, fontSize = 14.sp) },
                            onClick = { selectedSeverity = option; severityDropdownExpanded = false },
                            modifier = Modifier.background(if (option == selectedSeverity) Primary.copy(alpha = 0.15f) else Card)
                        )
                    }
                }
            }

            IncidentFormLabel("DESCRIPTION")
            // heightIn sets a 100dp minimum and maxLines caps the visible lines at 6. The field is
            // not single-line, so Enter inserts line breaks into the description.
            OutlinedTextField(
                value = description, onValueChange = { description = it },
                modifier = Modifier.fillMaxWidth().heightIn(min = 100.dp),
                placeholder = { Text("Describe what happened", color = TextHint) },
                maxLines = 6, shape = RoundedCornerShape(10.dp), colors = fieldColors
            )

            IncidentFormLabel("LOCATION")
            OutlinedTextField(
                value = location, onValueChange = { location = it },
                modifier = Modifier.fillMaxWidth(), placeholder = { Text("Where the incident occurred", color = TextHint) },
                singleLine = true, shape = RoundedCornerShape(10.dp), colors = fieldColors
            )

            IncidentFormLabel("INCIDENT DATE/TIME")
            // The placeholder appears only if the user clears the prefilled timestamp, and it
            // shows the expected pattern.
            OutlinedTextField(
                value = incidentDatetime, onValueChange = { incidentDatetime = it },
                modifier = Modifier.fillMaxWidth(), placeholder = { Text("yyyy-MM-dd HH:mm:ss", color = TextHint) },
                singleLine = true, shape = RoundedCornerShape(10.dp), colors = fieldColors
            )

            Spacer(modifier = Modifier.height(4.dp))

            // ── Additional Information ──
            Text("Additional Information", color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)

            // Optional fields in this section are never checked before submit, and blank ones are
            // sent as null.
            IncidentFormLabel("INJURED PERSON (OPTIONAL)")
            OutlinedTextField(
                value = injuredPerson, onValueChange = { injuredPerson = it },
                modifier = Modifier.fillMaxWidth(), placeholder = { Text("Name and details if applicable", color = TextHint) },
                singleLine = true, shape = RoundedCornerShape(10.dp), colors = fieldColors
            )

            IncidentFormLabel("ROOT CAUSE (OPTIONAL)")
            OutlinedTextField(
                value = rootCause, onValueChange = { rootCause = it },
                modifier = Modifier.fillMaxWidth().heightIn(min = 80.dp),
                placeholder = { Text("What caused this incident", color = TextHint) },
                maxLines = 4, shape = RoundedCornerShape(10.dp), colors = fieldColors
            )

            IncidentFormLabel("CORRECTIVE ACTION (OPTIONAL)")
            OutlinedTextField(
                value = correctiveAction, onValueChange = { correctiveAction = it },
                modifier = Modifier.fillMaxWidth().heightIn(min = 80.dp),
                placeholder = { Text("Actions taken to prevent recurrence", color = TextHint) },
                maxLines = 4, shape = RoundedCornerShape(10.dp), colors = fieldColors
            )

            Spacer(modifier = Modifier.height(8.dp))

            // The guards run in this order and stop at the first failure, so only one message
            // shows. For example, with an empty title and no project, the banner reads "Title is
            // required.". isBlank rejects a title of only spaces, but the title itself is sent
            // untrimmed.
            Button(
                onClick = {
                    if (title.isBlank()) { error = "Title is required."; return@Button }
                    if (selectedProject == null) { error = "Please select a project."; return@Button }
                    if (selectedType.isEmpty()) { error = "Please select an incident type."; return@Button }
                    if (selectedSeverity.isEmpty()) { error = "Please select a severity level."; return@Button }
                    error = ""
                    submitting = true
                    scope.launch {
                        // Any exception from the call or the response handling is caught below and
                        // turned into banner text, and finally re-enables the button in every
                        // case.
                        try {
                            // selectedProject was checked for null by the guard before launch.
                            // ifBlank maps blank optional fields to null, so whitespace-only input
                            // is sent as null rather than as an empty string.
                            val response = RetrofitClient.apiService.reportIncident(
                                IncidentRequest(
                                    projectId = selectedProject!!.id,
                                    title = title,
                                    type = selectedType,
                                    severity = selectedSeverity,
                                    description = description.ifBlank { null },
                                    location = location.ifBlank { null },
                                    incidentDatetime = incidentDatetime.ifBlank { null },
                                    injuredPerson = injuredPerson.ifBlank { null },
                                    rootCause = rootCause.ifBlank { null },
                                    correctiveAction = correctiveAction.ifBlank { null }
                                )
                            )
                            // Uses the same two-part success test as the project load: a 2xx code
                            // plus success == true in the body.
                            if (response.isSuccessful && response.body()?.success == true) {
                                // The flags are written to the previous entry's SavedStateHandle
                                // before popping, because after popBackStack that entry becomes
                                // current and previousBackStackEntry would point elsewhere. If
                                // there is no previous entry, the ?. chain skips the writes.
                                navController.previousBackStackEntry?.savedStateHandle?.set("needs_refresh", true)
                                navController.previousBackStackEntry?.savedStateHandle?.set("show_incident_success", true)
                                // The flag keys are plain strings, so any screen reading them must
                                // use exactly "needs_refresh" and "show_incident_success".
                                navController.popBackStack()
                            } else {
                                // This branch is also reached on a 2xx response whose body has
                                // success not true. In that case 403 does not match, and
                                // ErrorMessage.from receives the code, the body message and the
                                // raw error body. A 422 uses the server's message from either
                                // body when one is present, otherwise a fixed hint about
                                // required fields.
                                error = when (response.code()) {
                                    403 -> "You do not have permission to report incidents."
                                    else -> ErrorMessage.from(response.code(), response.body()?.message, response.errorBody()?.string(), forLogin = false)
                                }
                            }
                        } catch (e: Exception) {
                            // Network and other thrown failures pass only their message text,
                            // which may be null, to formatError.
                            error = formatError(e.message)
                        } finally {
                            // Runs on success, handled failure and exception alike, so the button
                            // never stays disabled after a request ends.
                            submitting = false
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                enabled = !submitting,
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Red)
            ) {
                // The spinner replaces the label for the whole request, and its 22dp size fits
                // inside the 52dp button height.
                if (submitting) {
                    CircularProgressIndicator(modifier = Modifier.size(22.dp), color = Color.White, strokeWidth = 2.dp)
                } else {
                    Text("Report Incident", fontSize = 16.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp)
                }
            }

            // Bottom padding, so the button does not sit flush against the end of the scroll area.
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

/**
 * A small caption drawn above each field. Callers pass the text already in capitals, since the
 * function does not change its case.
 */
@Composable
private fun IncidentFormLabel(text: String) {
    Text(text, modifier = Modifier.fillMaxWidth(), color = TextSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.5.sp)
}
