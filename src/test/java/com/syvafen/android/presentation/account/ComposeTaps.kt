package com.syvafen.android.presentation.account

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.syvafen.android.AppStart

/**
 * A user's tap on the Compose row or button showing [text] under [root] (AppStart finds and taps
 * views; the account screens are Compose).
 */
internal fun tapComposeText(root: View, text: String) {
    val node = composeRoots(root)
        .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
        .firstOrNull { node ->
            node.config.getOrNull(SemanticsActions.OnClick) != null &&
                node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }
        } ?: error("Nothing to tap shows \"$text\": ${AppStart.texts(root)}")
    node.config[SemanticsActions.OnClick].action!!.invoke()
    AppStart.settle(1000)
}

private fun composeRoots(view: View): List<ViewRootForTest> = when (view) {
    is ViewRootForTest -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
    else -> emptyList()
}
