package com.syvafen.android

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.zalnorex.voiturelib.R

/**
 * The job tests' taps beyond AppStart's views: taps on Compose screens (a row, a button, a menu
 * item of a popup), in any of the app's windows (dialogs and popups are windows of their own).
 */
internal object Taps {

    /** The root views of all the app's windows, the activity's first. */
    fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (field.get(instance) as List<View>).toList()
    }

    /** The texts visible in all windows. */
    fun texts(): List<String> = windows().flatMap { AppStart.texts(it) }

    /**
     * Taps what shows [text]: a View (its clickable ancestor) or a Compose node (its clickable parent);
     * "" taps the box around an empty text field (a menu not chosen yet).
     */
    fun tap(text: String, settle: Boolean = true) {
        for (root in windows().reversed()) {
            findView(root) { text.isNotEmpty() && it is TextView && it.isShown && it.text?.toString() == text }?.let { view ->
                var target: View? = view
                while (target != null && !target.isClickable) target = target.parent as? View
                (target ?: view).performClick()
                AppStart.settle(2000)
                return
            }
            for (compose in composeRoots(root)) {
                val node = compose.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
                    .firstOrNull { node ->
                        if (text.isEmpty()) node.config.getOrNull(SemanticsProperties.EditableText)?.text == ""
                        else textsOf(node).any { it == text }
                    }
                    ?: continue
                // A text field is tapped through what holds it (a menu's box); its own click only
                // takes the focus.
                val isField = node.config.getOrNull(SemanticsProperties.EditableText) != null
                click(if (isField) node.parent ?: node else node, settle)
                return
            }
        }
        error("Nothing shows \"$text\": ${texts()}")
    }

    /** Taps the clickable Compose node that shows no text (an icon-only button, such as a FAB). */
    fun tapUnlabelled(root: View, settle: Boolean = true) {
        val node = composeRoots(root).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
            .lastOrNull { node ->
                node.config.getOrNull(SemanticsActions.OnClick) != null && textsOf(node).isEmpty()
                    && node.config.getOrNull(SemanticsProperties.ContentDescription).isNullOrEmpty()
            } ?: error("No unlabelled button")
        click(node, settle)
    }

    /** Types [text] into the first Compose text field of the top window that has one. */
    fun type(text: String) {
        val node = windows().reversed().flatMap { root -> composeRoots(root) }
            .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
            .firstOrNull { it.config.getOrNull(SemanticsActions.SetText) != null } ?: error("No text field")
        node.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        AppStart.settle(1000)
    }

    /**
     * Taps the drop-down [id] (an EstimatorSpinner, or the SpinnerTextView itself), then the choice
     * showing [label] in the list it opens.
     */
    fun choose(screen: Activity, id: Int, label: String) {
        val field = screen.findViewById<View>(id).let { it.findViewById<View>(R.id.spinner) ?: it }
        val time = SystemClock.uptimeMillis()
        field.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        field.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        AppStart.settle(500)
        val list = windows().reversed().firstNotNullOfOrNull { root -> findView(root) { it is ListView && it.isShown } as ListView? }
            ?: error("No list opened for \"$label\"")
        val position = (0 until list.count).first { (list.adapter.getView(it, null, list) as TextView).text.toString() == label }
        list.performItemClick(list, position, list.getItemIdAtPosition(position))
        AppStart.settle()
    }

    private fun click(found: SemanticsNode, settle: Boolean = true) {
        var node: SemanticsNode? = found
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        val action = (node ?: error("\"${textsOf(found)}\" is not clickable")).config[SemanticsActions.OnClick].action
        action?.invoke()
        if (settle) AppStart.settle(2000) else AppStart.frames()
    }

    private fun textsOf(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf(it.text) }
            ?: node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    private fun composeRoots(view: View): List<ViewRootForTest> = when {
        !view.isShown -> emptyList()
        view is ViewRootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun findView(view: View, match: (View) -> Boolean): View? = when {
        match(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findView(view.getChildAt(it), match) }
        else -> null
    }
}
