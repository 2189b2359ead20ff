package com.syvafen.android.presentation.rental

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textfield.TextInputLayout
import com.syvafen.android.AppStart
import com.syvafen.android.presentation.MainActivity
import com.zalnorex.voiturelib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The rental jobs from the app's start: the launcher, its rentals tab, a row of it, then the rental
 * page, as a user taps them, against the backend stand-in. (J7, J10 to J14 go on from the rental
 * page; their tests are not in yet: the page's items below its first header did not show here.)
 */
@RunWith(RobolectricTestRunner::class)
class RentalJobsTest {

    // region the user's taps (views and Compose nodes; AppStart finds views only)

    private fun composeRoots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun nodes(root: View, merged: Boolean = true): List<SemanticsNode> =
        composeRoots(root).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = merged) }

    private fun findView(view: View, match: (View) -> Boolean): View? = when {
        match(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findView(view.getChildAt(it), match) }
        else -> null
    }

    /** Taps what shows a text [matching]: the clickable view around it, or the Compose node. */
    private fun tap(root: View, matching: (String) -> Boolean) {
        val textView = findView(root) { it is TextView && it.isShown && matching(it.text?.toString().orEmpty()) }
        if (textView != null) {
            var view: View? = textView
            while (view != null && !view.isClickable) view = view.parent as? View
            (view ?: textView).performClick()
        } else {
            fun target() = nodes(root).firstOrNull { node ->
                (node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { matching(it.text) } ||
                    node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().any(matching)) &&
                    node.config.getOrNull(SemanticsActions.OnClick) != null
            }
            var node = target()
            // Further down a page: the user scrolls it (a lazy list composes what shows only).
            var scrolls = 0
            while (node == null && scrolls++ < 8) {
                nodes(root, merged = false).filter { it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null }
                    .forEach { it.config.getOrNull(SemanticsActions.ScrollBy)?.action?.invoke(0f, 400f) }
                AppStart.settle(300)
                node = target()
            }
            (node ?: error("Nothing to tap: ${AppStart.texts(root)}")).config[SemanticsActions.OnClick].action!!.invoke()
        }
        settle()
    }

    /** AppStart.settle, with the clock moved on a second so that animations (a pager's turn) end. */
    private fun settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        AppStart.settle()
    }

    private fun tap(activity: Activity, text: String) = tap(activity.window.decorView) { it == text }

    private fun texts(activity: Activity) = AppStart.texts(activity).joinToString(" | ")

    private fun received() = AppStart.backend.received().map { it.toString() }

    // endregion

    /** The launcher's rentals tab, as [email] sees it. */
    private fun rentalsTab(email: String, password: String): Activity {
        AppStart.returningUser()
        AppStart.logIn(email, password)
        val main = AppStart.start()
        // What the start opened over the main screen (an owner's survey) is closed by the user.
        shadowOf(AppStart.app).clearNextStartedActivities()
        main.findViewById<View>(R.id.navigation_rentals).performClick()
        AppStart.settle()
        return main
    }

    /** The page of the rental whose row shows [car] (in the [tab] tab). */
    private fun rentalPage(main: Activity, car: String, tab: String? = null): Activity {
        tab?.let { tap(main, it) }
        shadowOf(AppStart.app).clearNextStartedActivities()
        tap(main, car)
        return AppStart.follow().also {
            assertEquals("RentalShowActivity", it.javaClass.simpleName)
        }
    }

    @Test
    fun j6RentalsListByStateAndARowOpensTheRental() {
        val main = rentalsTab("lucas@example.test", "driver-password")
        assertTrue(texts(main), AppStart.texts(main).containsAll(listOf("Ongoing (1)", "Upcoming (1)", "Past (1)", "Renault Zoe")))

        tap(main, "Upcoming (1)")
        assertTrue(received().any { it.contains("dashboard/rentals?") && it.contains("rental_state=upcoming") })
        assertTrue(texts(main), "Dacia Sandero" in AppStart.texts(main))

        rentalPage(main, "Renault Zoe")
        assertTrue(received().any { it.startsWith("GET /api/v1/dashboard/rentals/1001") })
    }
}
