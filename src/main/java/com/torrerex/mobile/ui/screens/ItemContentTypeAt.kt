package com.torrerex.mobile.ui.screens

// Resolves the content type of the item at a list position.
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Maps an index to its item's content type; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
