/*
 * Shows the user's tasks as a paged, filterable list and lets them change a task's status from a
 * dialog. `TasksScreen` keeps all its state in remembered Compose state. An effect keyed on the
 * selected filter reloads page one, and a scroll-derived flag appends the next page when the user
 * nears the end. Tapping or long-pressing a card opens the dialog, whose choice calls the status
 * endpoint and updates the matching item in the local list. `TaskCard` draws one task and marks it
 * as overdue from the date part of its due date.
 */
package com.torrerex.mobile.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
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
import com.torrerex.mobile.data.models.Task
import com.torrerex.mobile.ui.components.EmptyState
import com.torrerex.mobile.ui.components.LoadingScreen
import com.torrerex.mobile.ui.components.StatusBadge
import com.torrerex.mobile.ui.components.formatStatus
import com.torrerex.mobile.ui.components.getStatusColor
import com.torrerex.mobile.ui.theme.Background as background
import com.torrerex.mobile.ui.theme.Border as border
import com.torrerex.mobile.ui.theme.Card as card
import com.torrerex.mobile.ui.theme.Primary as primary
import com.torrerex.mobile.ui.theme.Red as red
import com.torrerex.mobile.ui.theme.Surface as surface
import com.torrerex.mobile.ui.theme.TextMuted as textMuted
import com.torrerex.mobile.ui.theme.TextPrimary as textPrimary
import com.torrerex.mobile.ui.theme.TextSecondary as textSecondary
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TasksScreen(navController: NavController) {
    // Holds every page fetched so far for the current filter; a reset load replaces it and any
    // other load appends to it.
    var tasks by remember { mutableStateOf<List<Task>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    var isLoadingMore by remember { mutableStateOf(false) }
    // `currentPage` and `lastPage` both start at 1, so no further page is requested until the
    // first response reports how many pages exist.
    var currentPage by remember { mutableIntStateOf(1) }
    var lastPage by remember { mutableIntStateOf(1) }
    var selectedFilter by remember { mutableStateOf("all") }
    var isRefreshing by remember { mutableStateOf(false) }
    // An empty string means no error; the error view appears only while the list is also empty.
    var error by remember { mutableStateOf("") }
    var showStatusDialog by remember { mutableStateOf(false) }
    // Read only while `showStatusDialog` is true; both are set together when a card is tapped and
    // cleared together when the dialog closes.
    var selectedTask by remember { mutableStateOf<Task?>(null) }
    // The load in flight, if any; a reset load cancels it, so a page asked for under the previous
    // filter cannot land in the new list.
    var loadJob by remember { mutableStateOf<Job?>(null) }
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()

    // Each pair maps the status value sent to the API to the label shown on its chip.
    val filters = listOf(
        "all" to "All",
        "todo" to "Todo",
        "in_progress" to "In Progress",
        "review" to "Review",
        "completed" to "Completed",
        "blocked" to "Blocked"
    )

    // The dialog shows these raw values as they are, unlike the cards, which pass statuses through
    // `formatStatus`.
    val statusOptions = listOf("todo", "in_progress", "review", "completed", "blocked")

    // Runs in the screen's coroutine scope, not the effect's; a reset load cancels the load before
    // it, shows the full-screen loader and replaces the list. Any other load shows the footer
    // spinner and appends.
    fun loadTasks(page: Int, reset: Boolean = false) {
        if (reset) loadJob?.cancel()
        loadJob = scope.launch {
            try {
                if (reset) isLoading = true else isLoadingMore = true
                // The "all" chip sends no status, so the server returns tasks of every status.
                val status = if (selectedFilter == "all") null else selectedFilter
                val response = RetrofitClient.apiService.getTasks(page, status)
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body?.success == true) {
                        // The `!!` assumes a body with success true always carries data; a null
                        // here throws into the catch below.
                        val data = body.data!!
                        // With 20 items per page, page 1 loaded with reset gives 20 tasks and a
                        // later page 2 append gives 40.
                        tasks = if (reset) data.data else tasks + data.data
                        // Page numbers come from the response rather than from the requested page,
                        // so the scroll check uses the server's view.
                        currentPage = data.currentPage
                        lastPage = data.lastPage
                        error = ""
                    } else {
                        error = body?.message ?: "Failed to load tasks"
                    }
                } else {
                    // Retrofit returns a null `body()` for non-2xx responses, so this branch
                    // normally shows the default message.
                    error = response.body()?.message ?: "Failed to load tasks"
                }
            } catch (e: Exception) {
                // Any thrown exception, including parse failures, gets this single message, and
                // the tasks already loaded stay in place.
                error = "Connection failed. Check your network."
            } finally {
                // All flags clear whatever the outcome, so the spinners cannot stay on after a
                // failure.
                isLoading = false
                isLoadingMore = false
                isRefreshing = false
            }
        }
    }

    // Sends a one-entry map with the key "status". On success only the matching task is replaced
    // through `copy`, without a reload, so the other loaded pages keep their place. On failure the
    // list stays unchanged and nothing is shown.
    fun updateTaskStatus(taskId: Int, newStatus: String) {
        scope.launch {
            try {
                val response = RetrofitClient.apiService.updateTaskStatus(taskId, mapOf("status" to newStatus))
                if (response.isSuccessful && response.body()?.success == true) {
                    tasks = tasks.map { task ->
                        if (task.id == taskId) task.copy(status = newStatus) else task
                    }
                }
            } catch (e: Exception) { /* silent fail */ }
        }
    }

    // Load tasks when filter changes
    LaunchedEffect(selectedFilter) {
        // Also runs on first composition, so this effect performs the initial load as well as each
        // reload after a filter change. Both counters go back to 1, so no further page is asked
        // for until the new filter's first page reports how many it has.
        currentPage = 1
        lastPage = 1
        loadTasks(1, reset = true)
    }

    // Infinite scroll
    val shouldLoadMore = remember {
        derivedStateOf {
            // Falls back to index 0 when nothing is laid out yet.
            val lastVisibleItem = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // With 20 tasks, this turns true once index 17 or later is visible, provided no append
            // is running and `lastPage` is above `currentPage`.
            lastVisibleItem >= tasks.size - 3 && !isLoadingMore && currentPage < lastPage
        }
    }

    // Keyed on the boolean, so it fires only when the flag turns true. The append sets
    // `isLoadingMore`, which turns the flag false. If the end is still visible after the load, the
    // flag turns true again and the next page loads; after a failed load, only once a pause has
    // passed, so a page that keeps failing is not asked for again in a tight loop.
    LaunchedEffect(shouldLoadMore.value) {
        if (shouldLoadMore.value) {
            if (error.isNotEmpty()) delay(3_000)
            loadTasks(currentPage + 1)
        }
    }

    // Status change dialog
    if (showStatusDialog && selectedTask != null) {
        // The dialog has no confirm button; tapping a status row applies it at once and closes the
        // dialog.
        AlertDialog(
            onDismissRequest = { showStatusDialog = false; selectedTask = null },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { showStatusDialog = false; selectedTask = null }) {
                    Text("Cancel")
                }
            },
            title = { Text("Change Status", fontWeight = FontWeight.SemiBold) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // `selectedTask` is non-null here because the enclosing check requires it.
                    Text(
                        text = selectedTask!!.title,
                        fontSize = 14.sp,
                        color = textSecondary,
                        modifier = Modifier.padding(bottom = 8.dp)
                    )
                    // Gives one row per status and highlights the row matching the task's current
                    // status.
                    statusOptions.forEach { status ->
                        Surface(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // The id is read before `selectedTask` is cleared; clearing it
                                    // first would make this `!!` throw.
                                    updateTaskStatus(selectedTask!!.id, status)
                                    showStatusDialog = false
                                    selectedTask = null
                                },
                            shape = RoundedCornerShape(8.dp),
                            color = if (selectedTask!!.status == status) primary.copy(alpha = 0.15f) else Color.Transparent
                        ) {
                            Text(
                                text = status,
                                modifier = Modifier.padding(12.dp, 8.dp),
                                fontSize = 13.sp,
                                color = textPrimary
                            )
                        }
                    }
                }
            },
            shape = RoundedCornerShape(16.dp),
            containerColor = surface
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Tasks", fontWeight = FontWeight.SemiBold) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = surface, titleContentColor = textPrimary)
            )
        },
        containerColor = background
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(background)
        ) {
            // Filter chips
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each chip destructures its pair. Selecting a chip changes `selectedFilter`,
                // which restarts the load effect.
                filters.forEach { (value, label) ->
                    FilterChip(
                        selected = selectedFilter == value,
                        onClick = { selectedFilter = value },
                        label = { Text(label, fontSize = 13.sp) },
                        colors = FilterChipDefaults.filterChipColors(
                            containerColor = card,
                            labelColor = textSecondary,
                            selectedContainerColor = primary.copy(alpha = 0.2f),
                            selectedLabelColor = primary
                        ),
                        border = FilterChipDefaults.filterChipBorder(
                            enabled = true,
                            selected = selectedFilter == value,
                            borderColor = border,
                            selectedBorderColor = primary.copy(alpha = 0.5f)
                        )
                    )
                }
            }

            when {
                // The branch order matters: a failed append leaves tasks in the list, so the list
                // stays on screen instead of the error view.
                isLoading -> LoadingScreen()
                error.isNotEmpty() && tasks.isEmpty() -> EmptyState("Error", error)
                tasks.isEmpty() -> EmptyState("No Tasks", "No tasks found for the selected filter.")
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Keys must be unique in a `LazyColumn`, so each task id may appear only once
                    // across the appended pages.
                    items(tasks, key = { it.id }) { task ->
                        TaskCard(
                            task = task,
                            onClick = {
                                selectedTask = task
                                showStatusDialog = true
                            },
                            onLongClick = {
                                selectedTask = task
                                showStatusDialog = true
                            }
                        )
                    }
                    // The footer spinner is an extra item, so it counts toward the last visible
                    // index used by the scroll check.
                    if (isLoadingMore) {
                        item {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(16.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                CircularProgressIndicator(color = primary, modifier = Modifier.size(24.dp))
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders one task as a clickable card; both tap and long press call back to the screen, which
 * opens the same dialog.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun TaskCard(
    task: Task,
    onClick: () -> Unit,
    onLongClick: () -> Unit
) {
    // A task with no due date, or one whose status is "completed", is never overdue.
    val isOverdue = if (task.dueDate == null || task.status == "completed") false
    else try {
        // `take(10)` keeps the leading ISO date of a date-time string. A task due today is not
        // before today, so it is not yet overdue. An unparsable or empty value counts as not
        // overdue.
        LocalDate.parse(task.dueDate.take(10), DateTimeFormatter.ISO_LOCAL_DATE).isBefore(LocalDate.now())
    } catch (_: Exception) { false }

    // The red border is added only for overdue tasks, and the whole card handles both tap and long
    // press.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (isOverdue) Modifier.border(1.dp, red, RoundedCornerShape(12.dp)) else Modifier)
            .combinedClickable(onClick = onClick, onLongClick = onLongClick),
        shape = RoundedCornerShape(12.dp),
        color = surface
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = task.title,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                color = textPrimary
            )
            // The null check lets `task.project.name` smart-cast to a non-null string in the next
            // line.
            if (task.project?.name != null) {
                Spacer(modifier = Modifier.height(4.dp))
                Text(task.project.name, fontSize = 12.sp, color = textMuted)
            }
            Spacer(modifier = Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Priority goes through the same formatting and colour functions as status, so it
                // gets the same badge style.
                StatusBadge(formatStatus(task.status), getStatusColor(task.status))
                StatusBadge(formatStatus(task.priority), getStatusColor(task.priority))
            }
            Spacer(modifier = Modifier.height(10.dp))
            HorizontalDivider(color = border, thickness = 0.5.dp)
            Spacer(modifier = Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Blank and missing assignees both fall back to the muted "Unassigned" label.
                if (!task.assignedTo.isNullOrEmpty()) {
                    Text(task.assignedTo, fontSize = 12.sp, color = textSecondary)
                } else {
                    Text("Unassigned", fontSize = 12.sp, color = textMuted)
                }
                // Shows only the date part, in red and semi-bold when the task is overdue.
                if (!task.dueDate.isNullOrEmpty()) {
                    Text(
                        "Due: ${task.dueDate.take(10)}",
                        fontSize = 12.sp,
                        color = if (isOverdue) red else textSecondary,
                        fontWeight = if (isOverdue) FontWeight.SemiBold else FontWeight.Normal
                    )
                }
            }
        }
    }
}
