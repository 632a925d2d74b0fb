/*
 * Provides one shared function object for any place that expects an (Any?) -> Void?.
 */
package com.torrerex.mobile.ui.screens

// Default content type for list items: always null.
object AttendanceItemNullContentType : (Any?) -> Void? {
    override fun invoke(p1: Any?): Void? =
        null
}
