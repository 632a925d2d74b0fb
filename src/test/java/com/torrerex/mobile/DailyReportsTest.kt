/*
 * Checks the Daily Reports list: card text, and the dashboard section a tap expands, with only one
 * card open at a time and a dash for missing fields. It also checks paging with Load More and
 * leaving by the Back button.
 */
package com.torrerex.mobile

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DailyReportsTest : AppTest() {
    @Test
    fun aTappedCardShowsItsDashboardOneAtATime() {
        tap("Daily Reports")
        waitFor("Report #12")
        compose.onNodeWithText("Report #12")
            .assert(hasText("Date: 2026-12-12")).assert(hasText("Created: 2026-12-12 17:22:00"))
        // The dashboard stays hidden until a card is tapped.
        assertFalse(shown("SITE ENGINEERS"))

        compose.onNodeWithText("Report #12").performClick()
        waitFor("SITE ENGINEERS")
        compose.onNodeWithText("Report #12")
            .assert(hasText("A. Moreno, P. Shah")).assert(hasText("Ready LV")).assert(hasText("12 lots"))
            .assert(hasText("WDA Live")).assert(hasText("Stage 1")).assert(hasText("300 m drilled"))

        // A report without dashboard data expands to nothing more, and the other card closes.
        scrollTo("Report #11")
        compose.onNodeWithText("Report #11").performClick()
        waitGone("SITE ENGINEERS")

        // Fields a report lacks show a dash.
        scrollTo("Report #10")
        compose.onNodeWithText("Report #10").performClick()
        waitFor("SITE ENGINEERS")
        compose.onNodeWithText("Report #10").assert(hasText("—")).assert(hasText("10 lots"))
    }

    @Test
    fun loadMoreAppendsAndBackLeaves() {
        tap("Daily Reports")
        waitFor("Report #12")
        scrollTo("Load More")
        tap("Load More")
        waitScrollTo("Report #1")
        // Report #1 is on the last page, so Load More is no longer offered.
        assertFalse(shown("Load More"))
        scrollTo("Report #3")
        // Back leaves for the Tasks screen.
        tap("Back")
        waitFor("Excavate trench section A")
        assertTrue(shown("Tasks"))
    }
}
