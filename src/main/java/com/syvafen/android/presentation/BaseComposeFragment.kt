/*
 * Gives fragments a ComposeView as their root view; setContent casts the fragment's view, so it
 * needs onCreateView to have run first.
 */
package com.syvafen.android.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy

open class BaseComposeFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext())

    fun setContent(content: @Composable () -> Unit) {
        (view as ComposeView).apply {
            // The composition is disposed when the view's lifecycle is destroyed, not when the
            // fragment is, so it follows each new view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { content() }
        }
    }
}
