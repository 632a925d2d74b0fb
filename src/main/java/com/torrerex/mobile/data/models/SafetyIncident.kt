/*
 * Models one safety incident decoded by kotlinx.serialization, mapping snake_case JSON keys to
 * properties and nesting an optional project summary.
 */
package com.torrerex.mobile.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and title must be present; an absent severity decodes as "low", an absent status as
 * "reported", and other absent fields as null.
 */
@Serializable
data class SafetyIncident(
    val id: Int,
    val title: String,
    val description: String? = null,
    val type: String? = null,
    val severity: String = "low",
    val status: String = "reported",
    @SerialName("incident_datetime") val incidentDatetime: String? = null,
    val location: String? = null,
    @SerialName("reported_by") val reportedBy: String? = null,
    @SerialName("injured_person") val injuredPerson: String? = null,
    val project: ProjectBrief? = null,
    @SerialName("affected_persons") val affectedPersons: Int? = null,
    val injuries: Int? = null,
    val deaths: Int? = null
)
