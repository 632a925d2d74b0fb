package com.torrerex.mobile.ui.screens

// Resolves the key of the item at a list position.
class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Maps an index to its item's key; an index outside items throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
