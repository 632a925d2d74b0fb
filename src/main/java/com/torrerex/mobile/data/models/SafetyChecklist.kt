/*
 * Carries a safety checklist record, optionally with a brief of its project, decoded by
 * kotlinx.serialization.
 */
package com.torrerex.mobile.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent JSON fields decode to their defaults, so a missing status becomes pending.
 */
@Serializable
data class SafetyChecklist(
    val id: Int,
    val type: String? = null,
    val status: String = "pending",
    @SerialName("checked_date") val checkedDate: String? = null,
    val notes: String? = null,
    val project: ProjectBrief? = null,
    val items: List<ChecklistItem>? = null,
    @SerialName("inspected_by") val inspectedBy: TeamMemberBrief? = null,
)
