package com.syvafen.android.presentation.messenger

import android.widget.EditText
import com.syvafen.android.AppStart
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The messages of a rental: the rental page's "Messages" link (syvafen://messages/rentals/{id})
 * opens the conversation with its messages; blank text cannot be sent, and a message sent shows in
 * the thread the server gives back.
 */
@RunWith(RobolectricTestRunner::class)
class MessagesJobTest {

    @Test
    fun theRentalsThreadShowsAndAMessageSentAppearsInIt() {
        AppStart.returningUser()
        AppStart.logIn("olivier@example.test", "owner-password")

        val messenger = AppStart.start("syvafen://messages/rentals/1001")
        await(messenger, "I am on my way to pick up the car.")
        // The time it was sent reads as the other pages' times.
        assertTrue(AppStart.texts(messenger).toString(), "Fri 11 Dec at 18:30" in AppStart.texts(messenger))

        val text = messenger.findViewById<EditText>(R.id.edit_text_messages)
        val send = messenger.findViewById<android.view.View>(R.id.button_messages_send)
        text.setText("   ")
        assertFalse(send.isEnabled)

        text.setText("The keys are in the key box.")
        assertTrue(send.isEnabled)
        send.performClick()
        await(messenger, "The keys are in the key box.")
        // the bubbles stand off the screen's edge and apart, each text inside its bubble
        val (first, second) = listOf("I am on my way to pick up the car.", "The keys are in the key box.").map { text ->
            val view = AppStart.viewWithText(messenger, text)
            val bubble = (view.parent as android.view.View).findViewById<android.view.View>(R.id.message_frame)
            assertTrue(text, bubble.left > 0 && view.left > bubble.left)
            IntArray(2).also { bubble.getLocationOnScreen(it) }[1].let { it..it + bubble.height }
        }.sortedBy { it.first }
        assertTrue("$first $second", second.first > first.last)

        assertTrue(AppStart.backend.received().any { it.method == "POST" && it.path.endsWith("messages/rentals/1001") })
    }

    /** Waits (up to 30 s on a busy machine) until [activity] shows [text]; says what it shows instead. */
    private fun await(activity: android.app.Activity, text: String) {
        val end = System.currentTimeMillis() + 30_000
        while (text !in AppStart.texts(activity) && System.currentTimeMillis() < end) {
            // the looper's clock moves on, so Compose's frames run
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            AppStart.settle(100)
        }
        if (text !in AppStart.texts(activity)) throw AssertionError("\"$text\" not shown: ${AppStart.texts(activity)}")
    }
}
