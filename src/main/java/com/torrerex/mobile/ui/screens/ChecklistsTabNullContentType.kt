/*
 * As a stateless singleton, one instance can serve every list.
 */
package com.torrerex.mobile.ui.screens

/**
 * Content type function that returns `null` for every item.
 */
object ChecklistsTabNullContentType : (Any?) -> Nothing? {
    /**
     * The argument is ignored, so null and non-null inputs give the same result.
     */
    override fun invoke(item: Any?): Nothing? = null
}
