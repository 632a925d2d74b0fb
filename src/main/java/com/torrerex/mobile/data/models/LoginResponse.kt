/*
 * Decodes a login reply; user and token have no defaults, so both keys are required.
 */
package com.torrerex.mobile.data.models

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val user: User,
    val token: String
)
