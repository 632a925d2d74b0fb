/*
 * Holds a user record read from and written to JSON, mapping snake_case keys to camelCase
 * properties and nesting an optional Role.
 */
package com.torrerex.mobile.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, name and email are required when decoding; a missing status becomes "active".
 */
@Serializable
data class User(
    val id: Int,
    val name: String,
    val email: String,
    val phone: String? = null,
    val department: String? = null,
    val avatar: String? = null,
    @SerialName("role_id") val roleId: Int? = null,
    val status: String = "active",
    @SerialName("last_login_at") val lastLoginAt: String? = null,
    val role: Role? = null
)
