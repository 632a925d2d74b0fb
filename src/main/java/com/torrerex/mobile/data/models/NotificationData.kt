/*
 * Carries a notification's optional title and message, serializable with kotlinx.serialization.
 */
package com.torrerex.mobile.data.models

import kotlinx.serialization.Serializable

/**
 * Missing keys decode to the null defaults.
 */
@Serializable
data class NotificationData(
    val title: String? = null,
    val message: String? = null,
)
