package com.syvafen.android.presentation.rental.agreement.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.raltatia.cobalt.model.SectionList
import com.raltatia.cobalt.presentation.composable.SectionListScreen
import com.raltatia.cobalt.presentation.composable.rememberStickyFooterState
import com.raltatia.cobalt.presentation.theme.CobaltTheme

/**
 * One explanation screen of an agreement step (an onboarding page, a step's introduction): the
 * server-driven page it is given, drawn with the design system. The step hosting it keeps the
 * footer buttons and decides what comes next.
 */
class IntroductionAgreementFragment : Fragment() {

    companion object {
        private const val ARGUMENT_SCREEN = "IntroductionAgreementFragment.SCREEN"

        fun create(screen: SectionList): IntroductionAgreementFragment =
            IntroductionAgreementFragment().apply {
                arguments = bundleOf(ARGUMENT_SCREEN to screen)
            }
    }

    @Suppress("DEPRECATION")
    private val screen: SectionList
        get() = requireArguments().getParcelable(ARGUMENT_SCREEN)!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                CobaltTheme {
                    SectionListScreen(
                        sectionList = screen,
                        stickyFooterState = rememberStickyFooterState(),
                        showTitle = true,
                    )
                }
            }
        }
}
