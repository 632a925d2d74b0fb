/*
 * The body of a clock-in: today's date as yyyy-MM-dd and the time as HH:mm:ss.
 */
package com.torrerex.mobile.data.models

import kotlinx.serialization.Serializable

@Serializable
data class ClockInRequest(
    val date: String,
    val time: String,
)
