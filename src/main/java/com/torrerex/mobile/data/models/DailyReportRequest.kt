/*
 * The body of a new daily report, encoded with snake_case keys through SerialName. Optional text
 * left blank and numbers that did not parse are sent as null.
 */
package com.torrerex.mobile.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DailyReportRequest(
    @SerialName("project_id") val projectId: Int,
    @SerialName("report_date") val reportDate: String,
    val weather: String? = null,
    val temperature: Double? = null,
    @SerialName("work_summary") val workSummary: String,
    val issues: String? = null,
    @SerialName("safety_notes") val safetyNotes: String? = null,
    @SerialName("workforce_count") val workforceCount: Int? = null,
    @SerialName("equipment_used") val equipmentUsed: String? = null,
    @SerialName("materials_used") val materialsUsed: String? = null,
    val delays: String? = null,
    @SerialName("next_day_plan") val nextDayPlan: String? = null,
)
