/*
 * Exercises the Report Incident form. It checks the form's checks in order: title, project, type,
 * severity. It checks that a valid report returns to the list as its first card, and the messages
 * for a server refusal and for a server that is down.
 */
package com.torrerex.mobile

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportIncidentTest : AppTest() {
    private fun openForm() = openForm("Safety", "Cable strike during drilling", "Report Incident", "Incident Details")

    private fun submit(expect: String) = submit("Report Incident", expect)

    private fun choose(placeholder: String, option: String) {
        field(placeholder).performClick()
        tap(option)
    }

    @Test
    fun checksRunInOrder() {
        openForm()
        submit("Title is required.")
        field("Incident title").performTextInput("Plank dropped from scaffold")
        submit("Please select a project.")
        choose("Select a project", "Harbour Road Cable Route")
        submit("Please select an incident type.")
        choose("Select type", "Equipment")
        submit("Please select a severity level.")
    }

    @Test
    fun validReportGoesBackAndIsListedFirst() {
        openForm()
        field("Incident title").performTextInput("Plank dropped from scaffold")
        choose("Select a project", "Harbour Road Cable Route")
        choose("Select type", "Equipment")
        choose("Select severity", "High")
        field("Where the incident occurred").performTextInput("Bay 2")
        submit("Plank dropped from scaffold")
        waitFor("Incidents")
        // Severity is upper-cased and the status the server sets (reported) is worded, while the
        // type keeps the lowercase value sent. The card comes first because the server lists
        // incidents by id descending and gives the new one the next id.
        assertEquals(listOf("HIGH", "Reported", "equipment", "Plank dropped from scaffold"),
            cardTexts("Plank dropped from scaffold").take(4))
    }

    @Test
    fun refusalsAndFailuresShowTheirMessages() {
        openForm()
        field("Incident title").performTextInput("Plank dropped from scaffold")
        choose("Select a project", "Harbour Road Cable Route")
        choose("Select type", "Equipment")
        choose("Select severity", "High")
        // The date field is matched by today's date as part of its text; "yesterday" then fails
        // the server's yyyy-MM-dd HH:mm:ss parse.
        compose.onNode(hasSetTextAction() and hasText(LocalDate.now().toString(), substring = true))
            .performScrollTo().performTextReplacement("yesterday")
        // A 422 shows the server's own message.
        submit("The incident date/time must be in yyyy-MM-dd HH:mm:ss form.")
        // With the server stopped the post cannot connect, which reads as network trouble.
        standIn.server.stop()
        submit("Connection failed. Check your network.")
    }
}
