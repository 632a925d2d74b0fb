/*
 * Shows the project's safety records as two switchable tabs: reported incidents and inspection
 * checklists, each fetched page by page from the API service. SafetyScreen keeps the selected tab
 * index and composes exactly one of IncidentsTab or ChecklistsTab below the header and tab row.
 * Each tab holds its own list, loading flag and page counters in remembered state. Each tab starts
 * by loading page one, then appends further pages when a trailing list item comes into view.
 * Because the unselected tab leaves composition, its remembered state is dropped, and returning to
 * it reloads from page one.
 */
package com.torrerex.mobile.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.torrerex.mobile.data.api.RetrofitClient
import com.torrerex.mobile.data.models.SafetyChecklist
import com.torrerex.mobile.data.models.SafetyIncident
import com.torrerex.mobile.ui.components.EmptyState
import com.torrerex.mobile.ui.components.LoadingScreen
import com.torrerex.mobile.ui.components.StatusChip
import com.torrerex.mobile.ui.navigation.Screen
import com.torrerex.mobile.ui.theme.Accent
import com.torrerex.mobile.ui.theme.Background
import com.torrerex.mobile.ui.theme.Border
import com.torrerex.mobile.ui.theme.Orange
import com.torrerex.mobile.ui.theme.Primary
import com.torrerex.mobile.ui.theme.Red
import com.torrerex.mobile.ui.theme.SurfaceLight as SurfaceHover
import com.torrerex.mobile.ui.theme.TextPrimary
import com.torrerex.mobile.ui.theme.TextSecondary
import com.torrerex.mobile.ui.theme.Yellow
import com.torrerex.mobile.ui.theme.Surface as SurfaceColor

import kotlinx.coroutines.launch

@Composable
fun SafetyScreen(navController: NavController) {
    // The index matches positions in tabs, so 0 is Incidents and 1 is Checklists; the when block
    // below and the floating button both rely on this order.
    var selectedTab by remember { mutableIntStateOf(0) }
    val tabs = listOf("Incidents", "Checklists")

    Scaffold(
        floatingActionButton = {
            if (selectedTab == 0) {
                // The button is emitted only while the Incidents tab is selected, so checklists
                // have no create action here; it navigates to the incident report route.
                FloatingActionButton(
                    onClick = { navController.navigate(Screen.ReportIncident.route) },
                    shape = CircleShape,
                    containerColor = Primary,
                    contentColor = Color.White
                ) {
                    Icon(Icons.Filled.Add, contentDescription = "Report Incident")
                }
            }
        },
        containerColor = Background
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            Surface(color = SurfaceColor) {
                Text(
                    text = "Safety",
                    style = MaterialTheme.typography.headlineLarge,
                    color = TextPrimary,
                    modifier = Modifier.padding(16.dp)
                )
            }

            // The tab row reads selectedTab for the indicator position, and each Tab writes its
            // own index back on click, which recomposes the screen and swaps the tab content
            // below.
            TabRow(
                selectedTabIndex = selectedTab,
                containerColor = SurfaceColor,
                contentColor = Primary,
                divider = { HorizontalDivider(color = Border) }
            ) {
                // The label of the selected tab is drawn bold and the others normal, in addition
                // to the selected and unselected content colors.
                tabs.forEachIndexed { index, title ->
                    Tab(
                        selected = selectedTab == index,
                        onClick = { selectedTab = index },
                        text = {
                            Text(
                                title,
                                fontWeight = if (selectedTab == index) FontWeight.Bold else FontWeight.Normal
                            )
                        },
                        selectedContentColor = Primary,
                        unselectedContentColor = TextSecondary
                    )
                }
            }

            // Only one branch is composed at a time; switching away disposes the other tab's
            // remembered list and coroutine scope.
            when (selectedTab) {
                0 -> IncidentsTab()
                1 -> ChecklistsTab()
            }
        }
    }
}

@Composable
private fun IncidentsTab() {
    // Coroutines launched from this scope are cancelled when the tab leaves composition, so a page
    // request in flight is dropped if the user switches tabs.
    val scope = rememberCoroutineScope()
    var incidents by remember { mutableStateOf<List<SafetyIncident>>(emptyList()) }
    // Starts true so the loading screen shows on the first frame, before the effect below has
    // launched the first request.
    var isLoading by remember { mutableStateOf(true) }
    var currentPage by remember { mutableIntStateOf(1) }
    // With lastPage equal to currentPage at start, no next-page trigger is emitted until a
    // response reports more pages.
    var lastPage by remember { mutableIntStateOf(1) }
    // An empty string means no error; the error view appears only while the list is also empty.
    var error by remember { mutableStateOf("") }

    // The first page replaces the list and shows the loading screen; later pages are appended
    fun loadIncidents(page: Int) {
        scope.launch {
            try {
                // Only a first-page load shows the full loading screen; for later pages this
                // clears the flag, so the list stays on screen while more rows are fetched.
                isLoading = page == 1
                val response = RetrofitClient.apiService.getSafetyIncidents(page)
                // The list and page counters change only when both the HTTP status and the body's
                // success flag are positive; otherwise the current rows and counters stay as they
                // were, and the error is kept for the error view.
                if (response.isSuccessful && response.body()?.success == true) {
                    val paginated = response.body()!!.data!!
                    // Example: with ten rows shown, loading page 2 with ten more gives twenty
                    // rows, while a page 1 response always replaces the whole list.
                    incidents = if (page == 1) paginated.data else incidents + paginated.data
                    currentPage = paginated.currentPage
                    lastPage = paginated.lastPage
                    error = ""
                } else {
                    error = response.body()?.message ?: "Failed to load incidents"
                }
            } catch (_: Exception) {
                error = "Connection failed. Check your network."
            } finally {
                // Runs after success, an unsuccessful response or a caught exception alike, so the
                // loading screen never stays up after a request ends.
                isLoading = false
            }
        }
    }

    // Matching is exact and case-sensitive; any other value, such as an upper-case severity, falls
    // back to the secondary text color.
    fun getSeverityColor(severity: String): Color = when (severity) {
        "low" -> Accent
        "medium" -> Yellow
        "high" -> Orange
        "critical" -> Red
        else -> TextSecondary
    }

    // The Unit key makes this run once per entry into composition, which includes each return to
    // this tab.
    LaunchedEffect(Unit) { loadIncidents(1) }

    // Loading takes precedence over the empty state, so an empty result is shown as empty only
    // after the first request finishes, and a failed one as its error.
    if (isLoading) {
        LoadingScreen("Loading incidents...")
    } else if (error.isNotEmpty() && incidents.isEmpty()) {
        EmptyState("Error", error)
    } else if (incidents.isEmpty()) {
        EmptyState("No Incidents", "No safety incidents have been reported.")
    } else {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Each incident card has a header row, a title, an optional description, a row of
            // whichever figures are present and an optional reporter line.
            items(incidents) { incident ->
                Card(
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = SurfaceColor),
                    elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
                ) {
                    Column(modifier = Modifier.padding(14.dp)) {
                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            // The badge uses the severity color for the text and the same color at
                            // 15% opacity for its background.
                            val severityColor = getSeverityColor(incident.severity)
                            Surface(
                                shape = RoundedCornerShape(4.dp),
                                color = severityColor.copy(alpha = 0.15f)
                            ) {
                                Text(
                                    text = incident.severity.uppercase(),
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    color = severityColor,
                                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                                )
                            }
                            Spacer(modifier = Modifier.width(8.dp))
                            StatusChip(incident.status)
                            // The weighted spacer takes all leftover width, pushing the incident
                            // type label to the right end of the row.
                            Spacer(modifier = Modifier.weight(1f))
                            Surface(
                                shape = RoundedCornerShape(4.dp),
                                color = SurfaceHover
                            ) {
                                // Underscores become spaces, so a type such as near_miss reads as
                                // near miss.
                                Text(
                                    text = incident.type.orEmpty().replace("_", " "),
                                    fontSize = 10.sp,
                                    color = TextSecondary,
                                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                                )
                            }
                        }

                        Spacer(modifier = Modifier.height(8.dp))

                        // A null title falls back to a fixed placeholder rather than hiding the
                        // line.
                        Text(
                            text = incident.title ?: "Untitled Incident",
                            fontWeight = FontWeight.SemiBold,
                            fontSize = 14.sp,
                            color = TextPrimary
                        )

                        // Description and its spacer are skipped for both null and empty text;
                        // longer text is cut to two lines with an ellipsis.
                        if (!incident.description.isNullOrEmpty()) {
                            Spacer(modifier = Modifier.height(4.dp))
                            Text(
                                text = incident.description,
                                fontSize = 12.sp,
                                color = TextSecondary,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis
                            )
                        }

                        Spacer(modifier = Modifier.height(10.dp))

                        // Stats row
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceEvenly
                        ) {
                            // Each figure is shown only when non-null, and SpaceEvenly spreads
                            // whichever ones remain across the row; if all four are null the row
                            // is empty.
                            if (incident.incidentDatetime != null) {
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    // Only the first ten characters of the date string are shown.
                                    Text(incident.incidentDatetime.take(10), fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                                    Text("Date", fontSize = 9.sp, color = TextSecondary)
                                }
                            }
                            if (incident.affectedPersons != null) {
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    Text("${incident.affectedPersons}", fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                                    Text("Affected", fontSize = 9.sp, color = TextSecondary)
                                }
                            }
                            // A count above zero is drawn in red; zero keeps the unspecified
                            // color, which falls back to the inherited text color.
                            if (incident.injuries != null) {
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    Text(
                                        "${incident.injuries}",
                                        fontWeight = FontWeight.SemiBold,
                                        fontSize = 13.sp,
                                        color = if (incident.injuries > 0) Red else Color.Unspecified
                                    )
                                    Text("Injuries", fontSize = 9.sp, color = TextSecondary)
                                }
                            }
                            if (incident.deaths != null) {
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    Text(
                                        "${incident.deaths}",
                                        fontWeight = FontWeight.SemiBold,
                                        fontSize = 13.sp,
                                        color = if (incident.deaths > 0) Red else Color.Unspecified
                                    )
                                    Text("Deaths", fontSize = 9.sp, color = TextSecondary)
                                }
                            }
                        }

                        // The reporter line and its spacer appear only when the incident carries a
                        // reporter.
                        if (incident.reportedBy != null) {
                            Spacer(modifier = Modifier.height(6.dp))
                            Text("Reported by ${incident.reportedBy}", fontSize = 11.sp, color = TextSecondary)
                        }
                    }
                }
            }
            // The trigger item is emitted only while more pages remain, so it disappears once the
            // last page has been loaded.
            if (currentPage < lastPage) {
                item {
                    // Reaching the end of the list requests the next page
                    LaunchedEffect(currentPage) {
                        loadIncidents(currentPage + 1)
                    }
                }
            }
        }
    }
}

@Composable
private fun ChecklistsTab() {
    // Checklist state mirrors the incident tab: its own scope, list, loading flag, page counters
    // and error, all discarded when the tab is switched away.
    val scope = rememberCoroutineScope()
    var checklists by remember { mutableStateOf<List<SafetyChecklist>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    var currentPage by remember { mutableIntStateOf(1) }
    var lastPage by remember { mutableIntStateOf(1) }
    var error by remember { mutableStateOf("") }

    // The first page replaces the list and shows the loading screen; later pages are appended
    fun loadChecklists(page: Int) {
        scope.launch {
            try {
                isLoading = page == 1
                // Same flow as the incident loader, against the checklist endpoint; failures leave
                // the list unchanged, keep their error and clear the loading flag in finally.
                val response = RetrofitClient.apiService.getSafetyChecklists(page)
                if (response.isSuccessful && response.body()?.success == true) {
                    val paginated = response.body()!!.data!!
                    // Page 1 replaces the rows and later pages append, so repeated scrolling grows
                    // the list in server page order.
                    checklists = if (page == 1) paginated.data else checklists + paginated.data
                    currentPage = paginated.currentPage
                    lastPage = paginated.lastPage
                    error = ""
                } else {
                    error = response.body()?.message ?: "Failed to load checklists"
                }
            } catch (_: Exception) {
                error = "Connection failed. Check your network."
            } finally {
                isLoading = false
            }
        }
    }

    // Runs once each time the Checklists tab is entered, always starting from page one.
    LaunchedEffect(Unit) { loadChecklists(1) }

    if (isLoading) {
        LoadingScreen("Loading checklists...")
    } else if (error.isNotEmpty() && checklists.isEmpty()) {
        EmptyState("Error", error)
    } else if (checklists.isEmpty()) {
        EmptyState("No Checklists", "No safety checklists available.")
    } else {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Each checklist card shows status and date, a title, a progress block when it has
            // items, then optional inspector and notes lines.
            items(checklists) { checklist ->
                Card(
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = SurfaceColor),
                    elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
                ) {
                    Column(modifier = Modifier.padding(14.dp)) {
                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            StatusChip(checklist.status)
                            Spacer(modifier = Modifier.weight(1f))
                            // A null date shows as empty text, so the status chip keeps its place;
                            // otherwise the first ten characters are shown.
                            Text(
                                checklist.checkedDate?.take(10) ?: "",
                                fontSize = 11.sp,
                                color = TextSecondary
                            )
                        }

                        Spacer(modifier = Modifier.height(6.dp))

                        Text(
                            text = checklist.type?.replace("_", " ")?.replaceFirstChar { it.uppercase() } ?: "General Checklist",
                            fontWeight = FontWeight.SemiBold,
                            fontSize = 14.sp,
                            color = TextPrimary
                        )

                        Spacer(modifier = Modifier.height(4.dp))

                        // Progress
                        val checklistItems = checklist.items ?: emptyList()
                        // Only items whose completed flag is exactly true count, so null flags
                        // count as not done.
                        val completed = checklistItems.count { it.completed == true }
                        val total = checklistItems.size

                        // The whole progress block is hidden when there are no items, which also
                        // avoids dividing by a zero total below.
                        if (total > 0) {
                            // The percentage is truncated, not rounded: 2 of 3 gives 66.66, shown
                            // as 66%.
                            val percent = (completed.toFloat() / total.toFloat() * 100).toInt()
                            // At least 80% is the accent color, at least 50% is yellow and below
                            // that is red; for example 4 of 5 is 80 and gets the accent color,
                            // while 7 of 9 is 77 and gets yellow.
                            val progressColor = when {
                                percent >= 80 -> Accent
                                percent >= 50 -> Yellow
                                else -> Red
                            }

                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The count on the left and the percentage on the right are split
                                // by a weighted spacer.
                                Text("$completed/$total completed", fontSize = 11.sp, color = TextSecondary)
                                Spacer(modifier = Modifier.weight(1f))
                                Text("$percent%", fontWeight = FontWeight.SemiBold, fontSize = 11.sp, color = progressColor)
                            }

                            Spacer(modifier = Modifier.height(4.dp))

                            // The bar takes the unrounded fraction, so its fill can be slightly
                            // ahead of the truncated percentage text; clipping rounds its ends to
                            // match the card style.
                            LinearProgressIndicator(
                                progress = { completed.toFloat() / total.toFloat() },
                                modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)),
                                color = progressColor,
                                trackColor = Border
                            )
                        }

                        // The inspector line is shown only when an inspector is attached to the
                        // checklist.
                        if (checklist.inspectedBy != null) {
                            Spacer(modifier = Modifier.height(4.dp))
                            Text("Inspector: ${checklist.inspectedBy.name}", fontSize = 11.sp, color = TextSecondary)
                        }

                        // Notes are skipped when null or empty and otherwise limited to two lines
                        // with an ellipsis, the same as incident descriptions.
                        if (!checklist.notes.isNullOrEmpty()) {
                            Spacer(modifier = Modifier.height(4.dp))
                            Text(
                                checklist.notes,
                                fontSize = 12.sp,
                                color = TextSecondary,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                }
            }
            // As with incidents, the trigger exists only while the server reports pages beyond the
            // current one.
            if (currentPage < lastPage) {
                item {
                    // Reaching the end of the list requests the next page
                    LaunchedEffect(currentPage) {
                        loadChecklists(currentPage + 1)
                    }
                }
            }
        }
    }
}
