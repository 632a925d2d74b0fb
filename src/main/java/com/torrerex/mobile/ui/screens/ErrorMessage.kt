/*
 * Words a failed API call for the user: ErrorMessage.from for a reply that came back with an error
 * code, formatError for a call that threw before any reply came.
 */
package com.torrerex.mobile.ui.screens

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object ErrorMessage {
    /**
     * The server's own words win: the parsed body's message, else the message of the raw error
     * body. Without either, the code picks the sentence; forLogin words a 401 as refused
     * credentials rather than an expired session.
     */
    fun from(code: Int, message: String?, errorBody: String?, forLogin: Boolean = false): String =
        message?.takeIf { it.isNotBlank() } ?: serverMessage(errorBody) ?: when (code) {
            401 -> if (forLogin) "Invalid email or password." else "Your session has expired. Please sign in again."
            403 -> "You do not have permission to do this."
            404 -> "The requested record was not found."
            422 -> "Please check that all required fields are filled correctly."
            in 500..599 -> "Server error ($code). Please try again later."
            else -> "Request failed ($code)."
        }

    // The "message" of a JSON error body such as {"success":false,"message":"..."}; null when the
    // body is missing, is not JSON or has no message.
    fun serverMessage(errorBody: String?): String? = try {
        errorBody?.let { Json.parseToJsonElement(it).jsonObject["message"]?.jsonPrimitive?.contentOrNull }
            ?.takeIf { it.isNotBlank() }
    } catch (_: Exception) { null }
}

/**
 * An exception's message, which may be null, as a sentence: a refused or unresolved connection and
 * a timeout get their own words, anything else is shown after "Error:".
 */
fun formatError(message: String?): String = when {
    message.isNullOrBlank() -> "Something went wrong. Please try again."
    message.contains("Failed to connect", ignoreCase = true) || message.contains("Unable to resolve host", ignoreCase = true) ->
        "Connection failed. Check your network."
    message.contains("timeout", ignoreCase = true) -> "The server took too long to answer. Please try again."
    else -> "Error: $message"
}
