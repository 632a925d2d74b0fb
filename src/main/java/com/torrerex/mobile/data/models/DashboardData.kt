/*
 * Holds the dashboard summary decoded from JSON by kotlinx.serialization, with snake_case keys
 * mapped onto Kotlin properties through SerialName.
 */
package com.torrerex.mobile.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a key missing from the JSON decodes to null, zero or an empty list
 * rather than failing.
 */
@Serializable
data class DashboardData(
    val stats: DashboardStats? = null,
    @SerialName("tasks_by_status") val tasksByStatus: Map<String, Int>? = null,
    val budget: BudgetOverview? = null,
    @SerialName("overdue_tasks") val overdueTasks: Int = 0,
    @SerialName("safety_incident_count") val safetyIncidentCount: Int = 0,
    @SerialName("low_stock_materials") val lowStockMaterials: List<Material> = emptyList(),
    @SerialName("project_health_scores") val projectHealthScores: List<ProjectHealth> = emptyList()
)
