/*
 * Serializable health summary for one project; only name and id must be present when decoding.
 */
package com.torrerex.mobile.data.models

import kotlinx.serialization.Serializable

@Serializable
data class ProjectHealth(
    val name: String,
    val id: Int,
    val score: Int = 0,
    val label: String = "",
    val schedule: Int = 0,
    val budget: Int = 0,
    val progress: Int = 0,
)
