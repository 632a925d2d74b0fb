/*
 * Adapts a per-item content-type function into an index-based one by reading the item from the
 * captured list.
 */
package com.torrerex.mobile.ui.screens

import com.torrerex.mobile.data.models.Attendance

// Maps a list index to the content type of the item at that index.
class AttendanceItemContentTypeWrapper(
    private val contentType: (Attendance) -> Any?,
    private val items: List<Attendance>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The result may be null, and an index outside items throws IndexOutOfBoundsException.
        return contentType(items[index])
    }
}
