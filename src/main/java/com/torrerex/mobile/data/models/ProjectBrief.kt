/*
 * The short form of a project that tasks, reports, checklists and incidents nest, decoded by
 * kotlinx.serialization.
 */
package com.torrerex.mobile.data.models

import kotlinx.serialization.Serializable

/**
 * Only id must be present; a missing name decodes as null.
 */
@Serializable
data class ProjectBrief(
    val id: Int,
    val name: String? = null,
)
