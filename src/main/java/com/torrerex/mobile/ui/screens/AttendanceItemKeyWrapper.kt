/*
 * Adapts a per-item key function into an index-based one by looking up the item in the captured
 * list.
 */
package com.torrerex.mobile.ui.screens

import com.torrerex.mobile.data.models.Attendance

// Maps a list index to the key of the item at that index.
class AttendanceItemKeyWrapper(
    private val key: (Attendance) -> Any,
    private val items: List<Attendance>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // An index outside items throws IndexOutOfBoundsException.
        return key(items[index])
    }
}
