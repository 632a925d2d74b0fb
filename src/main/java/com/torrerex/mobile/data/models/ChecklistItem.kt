/*
 * One item of a safety checklist; a missing completed flag decodes as null and counts as not done.
 */
package com.torrerex.mobile.data.models

import kotlinx.serialization.Serializable

@Serializable
data class ChecklistItem(
    val completed: Boolean? = null,
)
