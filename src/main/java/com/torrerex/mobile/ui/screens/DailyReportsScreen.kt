/*
 * Shows a paginated, tappable list of daily reports fetched from the API, with a button that opens
 * the create-report screen. A local loader fetches one page at a time and writes the results into
 * remembered Compose state: the list, the page counters and the loading flag. Each state change
 * recomposes the screen. The first page replaces the list, and each later page, requested through
 * the "Load More" item, is appended to it. Tapping a card expands it to show its dashboard fields,
 * and only one card can be expanded at a time.
 */
package com.torrerex.mobile.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.torrerex.mobile.data.api.RetrofitClient
import com.torrerex.mobile.data.models.DailyReport
import com.torrerex.mobile.ui.components.EmptyState
import com.torrerex.mobile.ui.components.LoadingScreen
import com.torrerex.mobile.ui.navigation.Screen
import com.torrerex.mobile.ui.theme.Background as background
import com.torrerex.mobile.ui.theme.Border as border
import com.torrerex.mobile.ui.theme.Primary as primary
import com.torrerex.mobile.ui.theme.Surface as surface
import com.torrerex.mobile.ui.theme.TextMuted as textMuted
import com.torrerex.mobile.ui.theme.TextPrimary as textPrimary
import com.torrerex.mobile.ui.theme.TextSecondary as textSecondary

import kotlinx.coroutines.launch

@Composable
fun DailyReportsScreen(navController: NavController) {
    // Loads run in this composition-bound scope, so any request still running is cancelled when
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Holds every page loaded so far, in server order, because later pages are appended rather
    // than swapped in.
    var reports by remember { mutableStateOf<List<DailyReport>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    // True while a later page loads; Load More is disabled meanwhile, so a second tap cannot ask
    // for the same page again.
    var isLoadingMore by remember { mutableStateOf(false) }
    // An empty string means no error; the error view appears only while the list is also empty.
    var error by remember { mutableStateOf("") }
    // Both counters come from the server's paging response, start at 1 and together decide whether
    // "Load More" is shown.
    var currentPage by remember { mutableIntStateOf(1) }
    var lastPage by remember { mutableIntStateOf(1) }
    // Holds the id of the one expanded card, and -1 means no card is expanded; a single id is what
    // keeps at most one card open.
    var expandedId by remember { mutableIntStateOf(-1) }

    // Fetches the given page and merges it into state: page 1 replaces the list and any later page
    // is concatenated. For example, page 1 with 10 items and lastPage 3 gives 10 reports; loading
    // page 2 with 10 more gives 20 and sets currentPage to 2.
    fun loadReports(page: Int) {
        scope.launch {
            try {
                // Only the first page shows the full-screen loader
                isLoading = page == 1
                isLoadingMore = page > 1
                // Suspends inside the launched coroutine. Any thrown exception skips the state
                // updates, so the list keeps its previous contents and the catch keeps the error.
                val response = RetrofitClient.apiService.getDailyReports(page)
                if (response.isSuccessful) {
                    val body = response.body()
                    // State changes only when the HTTP call succeeded and the body reports
                    // success; a null body or a false flag leaves the list and counters untouched.
                    if (body?.success == true) {
                        val paged = body.data!!
                        // Appending keeps items from earlier pages visible, so the list grows as
                        // the user pages down.
                        reports = if (page == 1) paged.data else reports + paged.data
                        currentPage = paged.currentPage
                        lastPage = paged.lastPage
                        error = ""
                    } else error = body?.message ?: "Failed to load daily reports"
                } else error = "Failed to load daily reports"
            } catch (_: Exception) { error = "Connection failed. Check your network." }
            finally { isLoading = false; isLoadingMore = false }
        }
    }

    // The Unit key runs this once when the screen enters composition, not on every recomposition.
    LaunchedEffect(Unit) { loadReports(1) }

    // While the flag is set, the whole screen is replaced by the loader and nothing below is
    // composed. Because only page 1 sets the flag, loading later pages leaves the current list on
    // screen.
    if (isLoading) { LoadingScreen("Loading daily reports...") ; return }

    Scaffold(
        floatingActionButton = {
            FloatingActionButton(
                onClick = { navController.navigate(Screen.CreateDailyReport.route) },
                shape = CircleShape,
                containerColor = primary,
                contentColor = Color.White
            ) { Icon(Icons.Default.Add, "Create") }
        },
        containerColor = background
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Header bar: the title on the left and a Back button that pops the navigation stack.
            Surface(modifier = Modifier.fillMaxWidth(), color = surface) {
                Column(Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
                    Row(horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                        Column {
                            Text("Daily Reports", color = textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        }
                        TextButton(onClick = { navController.navigateUp() }) { Text("Back", color = textMuted) }
                    }
                }
            }
            HorizontalDivider(color = border, thickness = 1.dp)

            // A failed page 1 shows its error; one that returned nothing, the empty state.
            if (error.isNotEmpty() && reports.isEmpty()) { EmptyState("Error", error) }
            else if (reports.isEmpty()) { EmptyState("No Daily Reports", "Tap + to create your first daily report.") }
            else LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Items are keyed by position, so appended pages add rows after the existing ones.
                items(reports) { report ->
                    val isExpanded = expandedId == report.id
                    val dash = report.dashboardData

                    // A tap on the open card collapses it. A tap on another card moves the
                    // expansion there, because only one id is stored.
                    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = surface,
                        onClick = { expandedId = if (isExpanded) -1 else report.id }
                    ) {
                        Column(Modifier.fillMaxWidth().padding(14.dp)) {
                            Row(horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
                                Column {
                                    Text("Report #${report.id}", color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                                    Text("Date: ${report.reportDate ?: "—"}", color = textSecondary, fontSize = 11.sp)
                                    Spacer(Modifier.height(2.dp))
                                    Text("Created: ${report.createdAt ?: "—"}", color = textMuted, fontSize = 10.sp)
                                }
                            }

                            // An expanded card whose dashboardData is null shows no extra section,
                            // so it looks the same as a collapsed card.
                            if (isExpanded && dash != null) {
                                Spacer(Modifier.height(12.dp)); HorizontalDivider(color = border); Spacer(Modifier.height(12.dp))
                                // Each missing field falls back to a dash, so every label still
                                // appears with a value.
                                DetailSection("Site Engineers", dash.siteEngineers ?: "—")
                                DetailSection("Site Progress", dash.siteProgress ?: "—")
                                DetailSection("Dispatches", dash.dispatches ?: "—")
                                DetailSection("Project Co-ordinator Planning", dash.projectPlanning ?: "—")
                                DetailSection("Safety Programs", dash.safetyPrograms ?: "—")
                                DetailSection("Traffic Management Programs", dash.trafficManagement ?: "—")

                                // The equal weights split the row in half, putting the current
                                // weather and the forecast side by side.
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                                    Column(Modifier.weight(1f)) { DetailSection("Weather", dash.weather ?: "—") }
                                    Column(Modifier.weight(1f)) { DetailSection("Weather Forecast", dash.weatherForecast ?: "—") }
                                }

                                DetailSection("Safety Summary", dash.safetySummary ?: "—")

                                HorizontalDivider(color = border); Spacer(Modifier.height(8.dp))
                                Text("TO-DO ITEMS", color = textMuted, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                                ToDoRow("Ready LV", dash.readyLv)
                                ToDoRow("Ready HV", dash.readyHv)
                                ToDoRow("Building", dash.readyBuilding)
                                ToDoRow("Ready LV Inspection", dash.readyLvInspection)
                                ToDoRow("Ready HV Inspection", dash.readyHvInspection)
                                ToDoRow("WDA Live", dash.wdaLive)

                                HorizontalDivider(color = border); Spacer(Modifier.height(8.dp))
                                Text("TASKS", color = textMuted, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                                DetailSection("Trench Inspection", dash.trenchInspection ?: "—")
                                DetailSection("Horizontal Drilling", dash.horizontalDrilling ?: "—")
                            }
                        }
                    }
                }
                // The paging item is added only while pages remain. For example, with currentPage
                // 3 and lastPage 3 it is hidden.
                if (currentPage < lastPage) {
                    // Requests the page after the last one loaded. The response then updates
                    // currentPage, which hides this item once the last page arrives.
                    item { TextButton(onClick = { loadReports(currentPage+1) }, modifier = Modifier.fillMaxWidth(), enabled = !isLoadingMore) { Text("Load More", color = primary, fontWeight = FontWeight.Bold) } }
                }
            }
        }
    }
}

/**
 * Draws a muted, upper-cased label above its value, followed by bottom spacing. It has no
 * container of its own, so its pieces go straight into the caller's Column and stack vertically
 * there.
 */
@Composable
private fun DetailSection(label: String, value: String) {
    // The label is upper-cased here, so callers pass it in normal case.
    Text(label.uppercase(), color = textMuted, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.5.sp)
    Spacer(Modifier.height(4.dp))
    Text(value, color = textSecondary, fontSize = 13.sp)
    // This trailing space separates consecutive sections, so callers add no gap between them.
    Spacer(Modifier.height(10.dp))
}

/**
 * Draws one to-do item as a row with its label on the left and its value, or a dash when the report
 * has none, on the right, in the same colours as DetailSection.
 */
@Composable
private fun ToDoRow(label: String, value: String?) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = textSecondary, fontSize = 13.sp)
        Text(value ?: "—", color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}
