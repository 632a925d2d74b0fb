/*
 * Base of the UI tests: a fresh API stand-in on a free port, then MainActivity opened by the Compose
 * test rule against it, as a user starts the app. Helpers wait for what the real network calls bring.
 */
package com.torrerex.mobile

import android.os.Looper
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasTextExactly
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import kotlinx.coroutines.Dispatchers
import org.junit.Rule
import org.junit.rules.RuleChain
import org.robolectric.Shadows.shadowOf

abstract class AppTest {
    val standIn = StandInRule()
    val relay = Relay()
    // The screens' coroutines run on the main looper, as on a device, rather than on the rule's
    // unconfined test dispatcher, which resumed them on OkHttp's thread.
    @OptIn(ExperimentalTestApi::class)
    val compose = createAndroidComposeRule(MainActivity::class.java, Dispatchers.Main)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(relay).around(compose)

    // Robolectric's main looper runs what was posted to it only when idled.
    fun settle(condition: () -> Boolean) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    fun shown(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    fun waitFor(text: String, substring: Boolean = false) = settle { shown(text, substring) }

    fun waitGone(text: String) = settle { !shown(text) }

    // Lets the app run for a while, for a reply that should change nothing or not come at all.
    fun runFor(millis: Long) = repeat((millis / 100).toInt()) {
        Thread.sleep(100)
        compose.waitForIdle()
    }

    // Taps the clickable node whose only text is this: a bottom bar item, chip, button or menu entry.
    fun tap(text: String) {
        waitFor(text)
        compose.onNode(hasTextExactly(text) and hasClickAction()).performClick()
    }

    // Scrolls the screen's lazy list until a row with the text is composed and in view.
    fun scrollTo(text: String) {
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))
    }

    // Waits until the lazy list holds a row with the text, scrolling to it.
    fun waitScrollTo(text: String) = settle { runCatching { scrollTo(text) }.isSuccess }

    // Every text of the card whose title this is, for cards that do not merge their texts.
    fun cardTexts(title: String): List<String> = compose.onNodeWithText(title).fetchSemanticsNode().parent!!.texts()

    // The colour a text is drawn in, read from its laid-out style.
    fun textColor(text: String): Color {
        val layouts = mutableListOf<TextLayoutResult>()
        compose.onNodeWithText(text, useUnmergedTree = true)
            .performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        return layouts.first().layoutInput.style.color
    }

    // Finds a form field by its placeholder, scrolling the form to it.
    fun field(placeholder: String) = compose.onNodeWithText(placeholder).performScrollTo()

    // Opens a form from its list screen's + button, once the list has loaded.
    fun openForm(tab: String, listed: String, plus: String, heading: String) {
        tap(tab)
        waitFor(listed)
        compose.onNodeWithContentDescription(plus).performClick()
        waitFor(heading)
    }

    // Presses the form's submit button and waits for what it leads to.
    fun submit(button: String, expect: String) {
        compose.onNode(hasText(button) and hasClickAction()).performScrollTo().performClick()
        waitFor(expect)
    }
}

// Every text and field value at this node and below, in tree order.
fun SemanticsNode.texts(): List<String> =
    config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
        children.flatMap { it.texts() }
