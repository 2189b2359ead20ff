/*
 * Shows one step of the new-car form as a Compose screen hosted inside a fragment. The fragment
 * builds a ComposeView whose content is UsNonConnectInformationScreen wrapped in CobaltTheme.
 */
package com.syvafen.android.presentation.newcarform.nonconnect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.syvafen.android.presentation.newcarform.NewCarFormStepFragment
import com.syvafen.android.presentation.newcarform.nonconnect.composable.UsNonConnectInformationScreen
import com.raltatia.cobalt.presentation.theme.CobaltTheme

/**
 * Displays the US non-connect information screen.
 */
class UsNonConnectInformationNewCarFormFragment : NewCarFormStepFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the lifecycle of the view tree is destroyed, rather
            // than when the view detaches from the window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                CobaltTheme {
                    UsNonConnectInformationScreen()
                }
            }
        }
    }
}
