/*
 * Checks the Tasks list against the seeded server, and through the Relay for replies that come
 * late or fail. It covers status changes from the dialog, filter chips that query by status,
 * paging near the end of the list, and the overdue colour on due dates. The Relay tests switch the
 * base URL only after the first page has loaded directly.
 */
package com.torrerex.mobile

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.torrerex.mobile.data.api.RetrofitClient
import com.torrerex.mobile.ui.theme.Red
import com.torrerex.mobile.ui.theme.TextSecondary
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TasksTest : AppTest() {
    @Test
    fun changedStatusIsSavedOnTheServer() {
        waitFor("Pour transformer plinth")
        compose.onNodeWithText("Pour transformer plinth").performClick()
        waitFor("Change Status")
        // The dialog offers raw status values, and the card shows the worded form.
        tap("completed")
        waitGone("Change Status")
        compose.onNodeWithText("Pour transformer plinth").assert(hasText("Completed"))
        // The Completed filter asks the server again, so the task is there only if the change was kept.
        tap("Completed")
        waitScrollTo("Pour transformer plinth")
        assertFalse(shown("Excavate trench section A"))
    }

    @Test
    fun longPressOpensTheDialogAndAFailedSaveLeavesTheCard() {
        waitFor("Pour transformer plinth")
        compose.onNodeWithText("Pour transformer plinth").performTouchInput { longClick() }
        waitFor("Change Status")
        // Stopping the server after the dialog opens makes only the save fail.
        standIn.server.stop()
        tap("blocked")
        waitGone("Change Status")
        runFor(500)
        // Half a second lets the failed save come back; the card keeps its old status.
        compose.onNodeWithText("Pour transformer plinth").assert(hasText("Todo")).assert(!hasText("Blocked"))
    }

    @Test
    fun filterChipsAskTheServerForTheirStatus() {
        waitFor("Excavate trench section A")
        tap("Blocked")
        waitFor("Terminate LV cables")
        waitGone("Excavate trench section A")
        tap("All")
        waitScrollTo("Excavate trench section A")
    }

    @Test
    fun aLateReplyForAnEarlierChipDoesNotReplaceTheList() {
        waitFor("Excavate trench section A")
        RetrofitClient.baseUrl = relay.url
        // Only the Blocked request is held, so the Review reply arrives first.
        relay.held = { "status=blocked" in it }
        tap("Blocked")
        settle { relay.requests.isNotEmpty() }
        tap("Review")
        waitFor("Test insulation resistance")
        relay.release()
        // The relay counts an answer in a finally block, so two means the held Blocked reply has
        // also been sent back.
        settle { relay.answered.get() == 2 }
        runFor(500)
        assertTrue(shown("Test insulation resistance"))
        assertFalse(shown("Terminate LV cables"))
    }

    @Test
    fun aNewChipAsksForItsFirstPageOnly() {
        waitFor("Excavate trench section A")
        scrollTo("Fit earthing grid")
        waitScrollTo("Paint bay structures")
        waitScrollTo("Submit as-built drawings")
        RetrofitClient.baseUrl = relay.url
        // Its first page is held back, as a slow reply would be, while the list still shows the end.
        relay.held = { true }
        tap("Completed")
        settle { relay.requests.isNotEmpty() }
        runFor(300)
        relay.release()
        waitScrollTo("Pull HV cable run 1")
        // The list's end staying in view while page 1 is held must not set off a next-page request
        // for the new chip.
        assertEquals(listOf("/api/tasks?page=1&status=completed"), relay.requests)
    }

    @Test
    fun aFailingNextPageIsNotAskedForAgainAtOnce() {
        waitFor("Excavate trench section A")
        RetrofitClient.baseUrl = relay.url
        relay.refused = { "page=2" in it }
        scrollTo("Fit earthing grid")
        settle { relay.answered.get() >= 1 }
        // A refused page 2 gets a 500; a second of waiting shows that no retry followed at once.
        runFor(1_000)
        assertEquals(listOf("/api/tasks?page=2"), relay.requests)
    }

    @Test
    fun onlyUnfinishedTasksPastTheirDueDateAreMarkedOverdue() {
        waitFor("Due: 2025-02-15")
        // Whether these dates count as past depends on today's date falling between them.
        assertEquals(Red, textColor("Due: 2025-02-15"))
        assertEquals(TextSecondary, textColor("Due: 2027-03-20"))
        // Completed, though its due date has passed.
        scrollTo("Pull HV cable run 1")
        assertEquals(TextSecondary, textColor("Due: 2025-05-15"))
    }

    @Test
    fun nextPageLoadsNearTheEnd() {
        waitFor("Excavate trench section A")
        // This task is on page 2; scrolling to a card near the end of page 1 loads it.
        assertFalse(shown("Test insulation resistance"))
        scrollTo("Fit earthing grid")
        waitScrollTo("Test insulation resistance")
    }
}
