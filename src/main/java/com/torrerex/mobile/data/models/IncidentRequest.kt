/*
 * The body of an incident report, encoded with snake_case keys through SerialName. Optional fields
 * left blank on the form are sent as null.
 */
package com.torrerex.mobile.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IncidentRequest(
    @SerialName("project_id") val projectId: Int,
    val title: String,
    val type: String,
    val severity: String,
    val description: String? = null,
    val location: String? = null,
    @SerialName("incident_datetime") val incidentDatetime: String? = null,
    @SerialName("injured_person") val injuredPerson: String? = null,
    @SerialName("root_cause") val rootCause: String? = null,
    @SerialName("corrective_action") val correctiveAction: String? = null,
)
