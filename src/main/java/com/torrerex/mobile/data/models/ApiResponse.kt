/*
 * The envelope every API reply comes in, and the page that list replies carry in its data, decoded
 * by kotlinx.serialization with snake_case keys mapped through SerialName.
 */
package com.torrerex.mobile.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing success decodes as false, and a missing message or data as null.
 */
@Serializable
data class ApiResponse<T>(
    val success: Boolean = false,
    val message: String? = null,
    val data: T? = null,
)

/**
 * One page of a list. A missing page counter decodes as 1, so a reply without one offers no further
 * page.
 */
@Serializable
data class PaginatedResponse<T>(
    val data: List<T> = emptyList(),
    @SerialName("current_page") val currentPage: Int = 1,
    @SerialName("last_page") val lastPage: Int = 1,
)
