package com.torrerex.mobile.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ─── Roles ────────────────────────────────────────────────────────────────────

@Serializable
data class Role(
    val id: Int,
    val name: String,
    val slug: String? = null,
    @SerialName("is_super_admin") val isSuperAdmin: Boolean = false,
)
