/*
 * Provides one shared function object for any place that expects an (Any?) -> Nothing?.
 */
package com.torrerex.mobile.ui.screens

// Default content type for list items: always null.
object AttendanceItemNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? =
        null
}
