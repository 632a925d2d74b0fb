/*
 * Exercises the Create Daily Report form. It covers the app's checks on project and work summary,
 * in that order, and a full report read back from the server to see exactly what was posted. It
 * also covers a date the server refuses.
 */
package com.torrerex.mobile

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.torrerex.mobile.data.api.RetrofitClient
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CreateDailyReportTest : AppTest() {
    /**
     * ISO yyyy-MM-dd, the form in which the form's date field starts and the cards print dates.
     */
    private val today = LocalDate.now().toString()

    private fun openForm() = openForm("Daily Reports", "Report #12", "Create", "Basic Information")

    private fun submit(expect: String) = submit("Submit Report", expect)

    private fun chooseProject() {
        field("Select project").performClick()
        tap("Northgate Residential Estate")
    }

    @Test
    fun checksRunInOrder() {
        openForm()
        submit("Please select a project.")
        chooseProject()
        submit("Work summary is required.")
    }

    @Test
    fun aValidReportIsPostedWhole() {
        openForm()
        chooseProject()
        field("Select weather").performClick()
        tap("Rainy")
        field("e.g. 28").performTextInput("21.5")
        field("Describe the work completed today").performTextInput("Laid conduit for lots 21-30.")
        field("Number of workers").performTextInput("14")
        // The server stores whatever it is sent, so equipmentUsed is null only if the app drops
        // blank-only text.
        field("List equipment used").performTextInput("   ")
        // The server gives a new report one past the highest id, so #13 after the seeded #12, and
        // it stamps created_at with the current time.
        submit("Report #13")
        compose.onNodeWithText("Report #13").assert(hasText("Date: $today")).assert(hasText("Created: $today", substring = true))

        // Page 1 is sorted by id descending, so the new report comes first.
        val saved = runBlocking { RetrofitClient.apiService.getDailyReports(1) }.body()!!.data!!.data.first()
        assertEquals(13, saved.id)
        assertEquals("Northgate Residential Estate", saved.project?.name)
        assertEquals("Rainy", saved.weather)
        assertEquals("21.5", saved.temperature)
        assertEquals(14, saved.workforceCount)
        assertEquals("Laid conduit for lots 21-30.", saved.workSummary)
        assertNull(saved.equipmentUsed)
    }

    @Test
    fun aRefusedPostShowsItsCode() {
        openForm()
        chooseProject()
        field("Describe the work completed today").performTextInput("Laid conduit.")
        // The date field is found by its holding today's date; a dd/MM/yyyy value fails the
        // server's yyyy-MM-dd check, and the app then shows only the status code.
        compose.onNode(hasSetTextAction() and hasText(today)).performScrollTo().performTextReplacement("17/12/2026")
        submit("Submission failed: 422")
    }
}
