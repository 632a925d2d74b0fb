/*
 * Plain JUnit checks, run without Robolectric, of the functions that turn server replies, thrown
 * errors and status codes into the words and colours the screens show.
 */
package com.torrerex.mobile

import com.torrerex.mobile.ui.components.formatStatus
import com.torrerex.mobile.ui.components.getStatusColor
import com.torrerex.mobile.ui.screens.ErrorMessage
import com.torrerex.mobile.ui.screens.formatError
import com.torrerex.mobile.ui.theme.TextSecondary
import org.junit.Assert.assertEquals
import org.junit.Test

class MessagesTest {
    @Test
    fun errorMessagePrefersTheServersWordsThenTheCode() {
        // An explicit message wins over the body's, then a JSON body's message is used; a blank
        // message, a non-JSON body or a null JSON message falls back to wording chosen by the
        // code.
        assertEquals("Title taken.", ErrorMessage.from(400, "Title taken.", """{"message":"other"}""", forLogin = false))
        assertEquals("Project closed.", ErrorMessage.from(409, null, """{"success":false,"message":"Project closed."}""", forLogin = false))
        assertEquals("Server error (503). Please try again later.", ErrorMessage.from(503, " ", "<html>Bad gateway</html>", forLogin = false))
        assertEquals("The requested record was not found.", ErrorMessage.from(404, null, """{"message":null}""", forLogin = false))
        // A 401 reads as bad credentials only when forLogin is set.
        assertEquals("Invalid email or password.", ErrorMessage.from(401, null, null, forLogin = true))
        assertEquals("Your session has expired. Please sign in again.", ErrorMessage.from(401, null, null, forLogin = false))
        // A code with no wording of its own is named in a generic message.
        assertEquals("Request failed (418).", ErrorMessage.from(418, null, "", forLogin = false))
    }

    @Test
    fun formatErrorWordsWhatWasThrown() {
        assertEquals("Something went wrong. Please try again.", formatError(null))
        // Connection and host-lookup failures read as network trouble; an unrecognised message is
        // shown after "Error: ".
        assertEquals("Connection failed. Check your network.", formatError("Failed to connect to /127.0.0.1:9"))
        assertEquals("Connection failed. Check your network.", formatError("Unable to resolve host \"api\""))
        assertEquals("The server took too long to answer. Please try again.", formatError("timeout"))
        assertEquals("Error: Unexpected JSON token", formatError("Unexpected JSON token"))
    }

    @Test
    fun statusesReadAsWordsAndTellTheirColoursApart() {
        assertEquals("In Progress", formatStatus("in_progress"))
        assertEquals("Near Miss", formatStatus("near_miss"))
        val colours = listOf("todo", "in_progress", "review", "completed", "blocked").map(::getStatusColor)
        // Each of the five task statuses has its own colour; an unknown one gets TextSecondary.
        assertEquals(5, colours.toSet().size)
        assertEquals(TextSecondary, getStatusColor("someday"))
    }
}
