/*
 * Checks the Safety screen's two tabs against the seeded server. On the incidents tab it checks
 * the cards' fields in order and paging on scroll. On the checklists tab it checks progress, its
 * colour and the fallback title, and on both tabs the error shown when loading fails.
 */
package com.torrerex.mobile

import com.torrerex.mobile.ui.theme.Accent
import com.torrerex.mobile.ui.theme.Red
import com.torrerex.mobile.ui.theme.Yellow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SafetyTest : AppTest() {
    @Test
    fun incidentsShowTheServersRecordsAndPageByThemselves() {
        tap("Safety")
        waitFor("Cable strike during drilling")
        // Card texts run severity, status, type, title, description, then the date and the three
        // counts, each value before its label, then the reporter.
        assertEquals(
            listOf("CRITICAL", "Closed", "electrical", "Cable strike during drilling",
                "Cable strike during drilling. Area made safe and supervisor informed.",
                "2026-11-28", "Date", "1", "Affected", "1", "Injuries", "0", "Deaths", "Reported by Sam Okafor"),
            cardTexts("Cable strike during drilling"))
        // Underscores in the type read as spaces.
        scrollTo("Falling tool near scaffold")
        assertTrue("near miss" in cardTexts("Falling tool near scaffold"))
        // The oldest incident is on page 2, which loads when the list's end comes into view.
        assertFalse(shown("Worker slipped on wet ramp"))
        waitScrollTo("Worker slipped on wet ramp")
    }

    @Test
    fun aFailedLoadShowsItsErrorOnEitherTab() {
        // Waiting for the task list first lets the start-up load finish before the server is
        // stopped.
        waitFor("Excavate trench section A")
        standIn.server.stop()
        tap("Safety")
        waitFor("Connection failed. Check your network.")
        // The error replaces the empty-state text rather than joining it.
        assertFalse(shown("No Incidents"))
        tap("Checklists")
        waitFor("Connection failed. Check your network.")
        assertFalse(shown("No Checklists"))
    }

    @Test
    fun checklistsShowProgressInspectorAndNotes() {
        tap("Safety")
        tap("Checklists")
        waitFor("Toolbox talk")
        assertEquals(
            listOf("In Progress", "2026-12-02", "Toolbox talk", "2/3 completed", "66%", "Inspector: Ivy Chen",
                "Checked on the morning walk-round; 2 of 3 items in order."),
            cardTexts("Toolbox talk"))
        // Progress colour bands: 80% and up, 50% and up, below.
        assertEquals(Yellow, textColor("66%"))
        scrollTo("Traffic management")
        assertEquals(Accent, textColor("100%"))
        scrollTo("Electrical isolation")
        assertEquals(Red, textColor("0%"))
        // A checklist without a type is titled as a general one.
        scrollTo("General Checklist")
    }
}
