/*
 * Drives the Attendance screen against the seeded local API server. One test walks a full clock-in
 * and clock-out, including both refusals. One clocks in under an Arabic default locale. One pages
 * the history with Load More.
 */
package com.torrerex.mobile

import java.util.Locale
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AttendanceTest : AppTest() {
    @Test
    fun clockInAndOutThroughTheServer() {
        tap("Attendance")
        waitFor("Attendance History")
        // Newest first: the seed's last day, its times in 12-hour form and the hours the server keeps.
        assertTrue(shown("2026-12-09"))
        assertTrue(shown("07:45 AM"))
        assertTrue(shown("04:15 PM"))
        assertTrue(shown("8.50"))

        tap("Clock Out")
        waitFor("No active clock-in found for today.")
        assertFalse(shown("Today"))

        tap("Clock In")
        waitFor("Clocked in at", substring = true)
        waitFor("Today")
        // The open record has no clock-out yet, so its out time reads "--".
        assertTrue(shown("--"))

        tap("Clock In")
        waitFor("Already clocked in today.")

        tap("Clock Out")
        waitFor("Clocked out successfully.")
        // The server works out hours as seconds over 3600, to two places, so a clock-out within 18
        // seconds of the clock-in reads 0.00.
        waitFor("0.00")
        assertFalse(shown("--"))
        // The closed record is no longer the clock-out target.
        tap("Clock Out")
        waitFor("No active clock-in found for today.")
    }

    @Test
    fun clockInSendsLatinDigitsWhateverTheLocale() {
        val locale = Locale.getDefault()
        // The server accepts the date and time only in Latin digits and answers 422 otherwise; the
        // default locale is JVM-wide, so the finally block restores it for later tests.
        Locale.setDefault(Locale.forLanguageTag("ar"))
        try {
            tap("Attendance")
            waitFor("Attendance History")
            tap("Clock In")
            waitFor("Clocked in at", substring = true)
            waitFor("Today")
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun loadMoreAppendsTheNextPage() {
        tap("Attendance")
        waitFor("Attendance History")
        assertFalse(shown("2026-11-20"))
        scrollTo("Load More")
        tap("Load More")
        waitScrollTo("2026-11-20")
        assertFalse(shown("Load More"))
        // Appended: the first page is still above.
        scrollTo("2026-12-09")
    }
}
