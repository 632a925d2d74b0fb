/*
 * Holds one daily site report decoded from JSON with kotlinx.serialization, including an optional
 * nested project summary.
 */
package com.torrerex.mobile.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps snake_case JSON keys to these properties; only id must be present, and any
 * absent key takes its default, so workforceCount becomes 0 and the rest become null.
 */
@Serializable
data class DailyReport(
    val id: Int,
    @SerialName("project_id") val projectId: Int? = null,
    @SerialName("report_date") val reportDate: String? = null,
    val weather: String? = null,
    val temperature: String? = null,
    @SerialName("work_summary") val workSummary: String? = null,
    val issues: String? = null,
    @SerialName("safety_notes") val safetyNotes: String? = null,
    @SerialName("workforce_count") val workforceCount: Int = 0,
    @SerialName("equipment_used") val equipmentUsed: String? = null,
    @SerialName("materials_used") val materialsUsed: String? = null,
    val delays: String? = null,
    @SerialName("next_day_plan") val nextDayPlan: String? = null,
    val project: ProjectBrief? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("dashboard_data") val dashboardData: ReportDashboardData? = null
)
