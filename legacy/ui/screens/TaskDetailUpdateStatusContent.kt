/*
 * Draws the "Update Status" card: one equal-width button per status option, with the task's
 * current status tinted in its own color. Tapping any other status hands the coroutine scope, task
 * id, both mutable states and the chosen status to updateStatus. While isUpdatingState is true,
 * every button is disabled and a progress bar appears under the row. Because the composable reads
 * that state, flipping it recomposes the buttons and the bar together.
 */
package com.torrerex.mobile.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrerex.mobile.data.models.Task
import com.torrerex.mobile.ui.components.getStatusColor
import com.torrerex.mobile.ui.theme.card
import com.torrerex.mobile.ui.theme.primary
import com.torrerex.mobile.ui.theme.textMuted
import com.torrerex.mobile.ui.theme.textPrimary
import com.torrerex.mobile.ui.theme.textSecondary

import kotlinx.coroutines.CoroutineScope

/**
 * The highlight compares against the task parameter, not taskState.value, so it follows whatever
 * Task the caller passes on each recomposition.
 */
@Composable
private fun UpdateStatusContent(
    statusOptions: List<String>,
    task: Task,
    scope: CoroutineScope,
    taskId: Int,
    isUpdatingState: MutableState<Boolean>,
    taskState: MutableState<Task>
) {
    Column(
        modifier = Modifier.padding(16.dp)
    ) {
        Text(
            text = "Update Status",
            color = textPrimary,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(12.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Each button gets weight 1f, so the row is split evenly; with four options there are
            // three 6dp gaps, and each button gets a quarter of the remaining width.
            statusOptions.forEach { status ->
                val isCurrentStatus = task.status == status
                val statusColor = getStatusColor(status)

                Button(
                    onClick = {
                        if (!isCurrentStatus && !isUpdatingState.value) {
                            updateStatus(
                                scope,
                                taskId,
                                isUpdatingState,
                                taskState,
                                status
                            )
                        }
                    },
                    modifier = Modifier.weight(1f),
                    enabled = !isUpdatingState.value,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (isCurrentStatus) statusColor.copy(alpha = 0.2f) else card,
                        contentColor = if (isCurrentStatus) statusColor else textSecondary,
                        disabledContainerColor = if (isCurrentStatus) statusColor.copy(alpha = 0.2f) else card,
                        disabledContentColor = if (isCurrentStatus) statusColor else textMuted
                    ),
                    contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp)
                ) {
                    StatusButtonContent(status, isCurrentStatus)
                }
            }
        }

        // The progress bar is shown only while an update is running; the 8dp spacer goes with it,
        // so the card's height grows by both.
        if (isUpdatingState.value) {
            Spacer(Modifier.height(8.dp))
            LinearProgressIndicator(
                modifier = Modifier.fillMaxWidth(),
                color = primary,
                trackColor = card
            )
        }
    }
}
