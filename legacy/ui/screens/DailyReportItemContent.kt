/*
 * Renders one daily report as card content: a header row with the date and an optional weather
 * badge, then the project name, workforce count, summary, and extra details. The caller owns the
 * expanded flag, and this code only reads it. That one flag sets both the summary's line limit and
 * whether the details block is shown. Optional fields that are null are left out entirely, except
 * the date, which shows "--".
 */
package com.torrerex.mobile.ui.screens

import androidx.compose.animation.AnimatedVisibility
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
import com.torrerex.mobile.data.models.DailyReport
import com.torrerex.mobile.ui.components.StatusBadge
import com.torrerex.mobile.ui.theme.accent
import com.torrerex.mobile.ui.theme.primary
import com.torrerex.mobile.ui.theme.textPrimary
import com.torrerex.mobile.ui.theme.textSecondary

@Composable
private fun DailyReportItemContent(
    report: DailyReport,
    expanded: Boolean,
) {
    Column(modifier = Modifier.padding(14.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                report.reportDate ?: "--",
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                color = textPrimary,
            )
            // With no weather the badge is absent, and SpaceBetween leaves the date alone at the
            // start of the row.
            report.weather?.let { weather -> StatusBadge(weather, primary) }
        }

        Spacer(Modifier.height(6.dp))

        // The project name and its 4dp spacer are skipped together, so a report without a project
        // loses no extra gap.
        report.project?.let { project ->
            Text(project.name, fontSize = 13.sp, color = accent, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(4.dp))
        }

        Text(
            "Workforce: ${report.workforceCount}",
            fontSize = 12.sp,
            color = textSecondary,
        )

        Spacer(Modifier.height(6.dp))

        // The summary is clipped to two lines until the card is expanded.
        report.workSummary?.let { summary ->
            Text(
                summary,
                fontSize = 13.sp,
                color = textSecondary,
                maxLines = if (expanded) Int.MAX_VALUE else 2,
                overflow = TextOverflow.Ellipsis,
            )
        }

        // When collapsed, ExpandedReportDetails animates out and is removed from composition once
        // hidden.
        AnimatedVisibility(visible = expanded) {
            ExpandedReportDetails(report)
        }
    }
}
