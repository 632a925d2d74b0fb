/*
 * Wraps a per-checklist content-type function as an index-based one, which reads each item from
 * the captured list when called.
 */
package com.torrerex.mobile.ui.screens

import com.torrerex.mobile.data.models.SafetyChecklist

/**
 * Maps an index in [items] to the content type of the item at that index.
 */
class ChecklistsTabContentTypeLambda(
    private val contentType: (SafetyChecklist) -> Any?,
    private val items: List<SafetyChecklist>
) : (Int) -> Any? {
    /**
     * A null result from contentType is passed through unchanged.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
