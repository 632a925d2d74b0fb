/*
 * Checks where the app opens and that each bottom-bar tab reaches its screen.
 */
package com.torrerex.mobile

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    @Test
    fun opensOnTasksWithTheBottomBar() {
        waitFor("Excavate trench section A")
        // All and Blocked are the task filter chips; the rest are bottom-bar labels.
        listOf("All", "Blocked", "Tasks", "Safety", "Attendance", "Daily Reports").forEach { assertTrue(it, shown(it)) }
    }

    @Test
    fun bottomBarReachesEachTopScreen() {
        tap("Safety")
        waitFor("Cable strike during drilling")
        assertTrue(shown("Checklists"))
        tap("Attendance")
        waitFor("Attendance History")
        tap("Daily Reports")
        waitFor("Report #12")
        tap("Tasks")
        waitFor("Excavate trench section A")
        // The forms have their own way back, so the bar is not drawn over them.
        tap("Daily Reports")
        waitFor("Report #12")
        // The create button has no text, so it is found by its content description.
        compose.onNodeWithContentDescription("Create").performClick()
        waitFor("Submit Report")
        // Attendance appears only as a bottom-bar label, so its absence shows the bar is gone.
        assertFalse(shown("Attendance"))
    }
}
