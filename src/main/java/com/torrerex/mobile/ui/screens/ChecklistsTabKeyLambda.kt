/*
 * Wraps a per-checklist key function as an index-based one, looking each item up in the captured
 * list on every call.
 */
package com.torrerex.mobile.ui.screens

import com.torrerex.mobile.data.models.SafetyChecklist

/**
 * Maps an index in [items] to the key of the item at that index.
 */
class ChecklistsTabKeyLambda(
    private val key: (SafetyChecklist) -> Any,
    private val items: List<SafetyChecklist>
) : (Int) -> Any {
    /**
     * An index outside 0 until items.size fails in List.get before key is called.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
