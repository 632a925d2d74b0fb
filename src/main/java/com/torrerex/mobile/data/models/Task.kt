/*
 * Holds one task as decoded from or encoded to JSON by kotlinx.serialization, with snake_case keys
 * mapped to the camelCase properties and a nested brief project.
 */
package com.torrerex.mobile.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Task(
    val id: Int,
    val title: String,
    val description: String? = null,
    @SerialName("project_id") val projectId: Int? = null,
    val status: String = "todo",
    val priority: String = "medium",
    @SerialName("assigned_to") val assignedTo: String? = null,
    @SerialName("due_date") val dueDate: String? = null,
    @SerialName("start_date") val startDate: String? = null,
    @SerialName("completed_date") val completedDate: String? = null,
    @SerialName("estimated_hours") val estimatedHours: Int? = null,
    @SerialName("actual_hours") val actualHours: Int? = null,
    val progress: Int = 0,
    val project: ProjectBrief? = null
)
