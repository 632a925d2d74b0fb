/*
 * Holds one project record that kotlinx.serialization reads from and writes to JSON, mapping
 * snake_case keys through SerialName and nesting optional task and risk lists.
 */
package com.torrerex.mobile.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and name must appear in the input; any absent key takes its default, so status becomes
 * "planning", budget and spent become the string "0", and progress becomes zero.
 */
@Serializable
data class Project(
    val id: Int,
    val name: String,
    val description: String? = null,
    val code: String? = null,
    val location: String? = null,
    @SerialName("client_name") val clientName: String? = null,
    val type: String? = null,
    val status: String = "planning",
    val priority: String? = null,
    @SerialName("start_date") val startDate: String? = null,
    @SerialName("end_date") val endDate: String? = null,
    val budget: String = "0",
    val spent: String = "0",
    val progress: Int = 0,
    val tasks: List<Task>? = null,
    val risks: List<Risk>? = null
)
