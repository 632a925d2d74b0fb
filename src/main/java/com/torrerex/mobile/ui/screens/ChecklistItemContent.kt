/*
 * Renders one safety checklist as a padded column. A header row puts the formatted type on the
 * left and a status badge on the right, with the status text choosing the badge colour. Below it
 * come an optional checked date and optional notes. Each optional field is drawn only when it has
 * a value, so the card shrinks rather than showing empty labels.
 */
package com.torrerex.mobile.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrerex.mobile.data.models.SafetyChecklist
import com.torrerex.mobile.ui.components.StatusBadge
import com.torrerex.mobile.ui.components.formatStatus
import com.torrerex.mobile.ui.components.getStatusColor
import com.torrerex.mobile.ui.theme.TextMuted as textMuted
import com.torrerex.mobile.ui.theme.TextPrimary as textPrimary
import com.torrerex.mobile.ui.theme.TextSecondary as textSecondary

@Composable
internal fun ChecklistItemContent(checklist: SafetyChecklist) {
    Column(modifier = Modifier.padding(14.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // When type is null, only the badge is drawn. SpaceBetween with a single child places
            // that child at the start, so the badge then sits on the left.
            checklist.type?.let { type ->
                Text(formatStatus(type), color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            }
            StatusBadge(formatStatus(checklist.status), getStatusColor(checklist.status))
        }

        Spacer(modifier = Modifier.height(8.dp))

        checklist.checkedDate?.let { date ->
            Text("Checked: $date", color = textSecondary, fontSize = 12.sp)
            // This spacer is inside the let, so the 4 dp gap appears only when a date line sits
            // above the notes.
            Spacer(modifier = Modifier.height(4.dp))
        }

        // Whitespace-only notes are treated like null. Long notes stop after two lines and end in
        // an ellipsis.
        checklist.notes?.takeIf { it.isNotBlank() }?.let { notes ->
            Text(notes, color = textMuted, fontSize = 13.sp, overflow = TextOverflow.Ellipsis, maxLines = 2)
        }
    }
}
