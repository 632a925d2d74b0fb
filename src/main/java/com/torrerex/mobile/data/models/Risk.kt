/*
 * Serializable risk record; a missing severity decodes as medium, status as open, and probability
 * as null.
 */
package com.torrerex.mobile.data.models

import kotlinx.serialization.Serializable

@Serializable
data class Risk(
    val id: Int,
    val title: String,
    val severity: String = "medium",
    val probability: String? = null,
    val status: String = "open",
)
