/*
 * Carries a team member's id and name as a serializable pair.
 */
package com.torrerex.mobile.data.models

import kotlinx.serialization.Serializable

@Serializable
data class TeamMemberBrief(
    val id: Int, val name: String
)
