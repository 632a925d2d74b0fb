/*
 * Holds dashboard counts of projects, tasks, team members and risks, decoded from JSON with
 * kotlinx.serialization, which maps each snake_case key to its camelCase property.
 */
package com.torrerex.mobile.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to 0, so a key missing from the JSON decodes as zero instead of failing.
 */
@Serializable
data class DashboardStats(
    @SerialName("total_projects") val totalProjects: Int = 0,
    @SerialName("active_projects") val activeProjects: Int = 0,
    @SerialName("active_tasks") val activeTasks: Int = 0,
    @SerialName("completed_tasks") val completedTasks: Int = 0,
    @SerialName("active_team_members") val activeTeamMembers: Int = 0,
    @SerialName("total_team_members") val totalTeamMembers: Int = 0,
    @SerialName("open_risks") val openRisks: Int = 0,
    @SerialName("critical_risks") val criticalRisks: Int = 0
)
