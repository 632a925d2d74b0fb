package com.torrerex.mobile.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoded from JSON whose snake_case keys map through SerialName. Only id is required: missing
 * keys decode as null, except status, which becomes "present". Date, times and hours stay as raw
 * strings.
 */
@Serializable
data class Attendance(
    val id: Int,
    @SerialName("team_member_id") val teamMemberId: Int? = null,
    @SerialName("project_id") val projectId: Int? = null,
    val date: String? = null,
    @SerialName("check_in") val checkIn: String? = null,
    @SerialName("check_out") val checkOut: String? = null,
    @SerialName("hours_worked") val hoursWorked: String? = null,
    val status: String = "present",
    val notes: String? = null,
    @SerialName("team_member") val teamMember: TeamMemberBrief? = null,
)
