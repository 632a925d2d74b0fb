/*
 * Lays out one risk as a full-width row, with its title over its formatted status on the left and
 * a severity badge on the right. The badge label is formatted, but getStatusColor receives the raw
 * severity.
 */
package com.torrerex.mobile.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrerex.mobile.data.models.Risk
import com.torrerex.mobile.ui.components.StatusBadge
import com.torrerex.mobile.ui.components.formatStatus
import com.torrerex.mobile.ui.components.getStatusColor
import com.torrerex.mobile.ui.theme.TextMuted as textMuted
import com.torrerex.mobile.ui.theme.TextPrimary as textPrimary

internal class RiskRow(
    private val risk: Risk,
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column whatever width remains after the spacer and badge,
            // so a long title wraps rather than pushing the badge out of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(risk.title, color = textPrimary, fontSize = 13.sp)
                Spacer(Modifier.height(4.dp))
                Text(formatStatus(risk.status), color = textMuted, fontSize = 11.sp)
            }
            // Keeps an 8dp gap between the text and the badge even when the title fills its
            // column.
            Spacer(Modifier.width(8.dp))
            StatusBadge(formatStatus(risk.severity), getStatusColor(risk.severity))
        }
    }
}
