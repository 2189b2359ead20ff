/*
 * Renders the same themed section list screen as the activity variant, but inside a fragment,
 * which takes its uri fragment from the arguments bundle. Once the view exists it consumes the
 * view model's command flow. CobaltCommands run against the fragment and AppCommands against its
 * context. Both finish and redirect close the host activity rather than just this fragment.
 */
package com.syvafen.android.presentation.common

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.remember
import com.syvafen.android.domain.command.AppCommand
import com.syvafen.android.presentation.BaseComposeFragment
import com.syvafen.android.utils.consume
import com.raltatia.cobalt.model.CobaltBrowsable
import com.raltatia.cobalt.model.command.CobaltCommand
import com.raltatia.cobalt.model.command.Command
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.utils.upOrFinish
import com.raltatia.router.Router
import com.raltatia.timber.Timber

/**
 * Default implementation for instantiating a [com.raltatia.cobalt.presentation.composable.SectionListScreen]
 * with the default [SectionListState] render function.
 *
 * For custom rendering implementations of [SectionListState],
 * see [com.syvafen.android.presentation.common.ComposeSection].
 */
abstract class ComposeSectionFragment<T : SectionListViewModel> : BaseComposeFragment(),
    ComposeSection<T>, CobaltBrowsable {

    abstract val viewModel: T

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireArguments throws if the fragment was created without arguments. A bundle without
        // the URI_FRAGMENT key gives null.
        val uriFragment = requireArguments().getString(URI_FRAGMENT)

        setContent {
            CobaltTheme {
                ComposeSectionScreen(
                    sectionListState = viewModel.uiState,
                    uriFragment = uriFragment,
                    onRefreshClick = remember(this) { { viewModel.loadSectionList() } },
                    onRedirectTo = { onRedirectTo(it) },
                    onUpClick = remember(this) { { requireActivity().upOrFinish() } }
                )
            }
        }

        // Consumption starts each time the view is created, not once per fragment instance.
        consume(viewModel.commandsFlow, { _, command ->
            execute(command)
        })
    }

    override fun finish() {
        // This closes the whole host activity, so any other fragments in it go too.
        requireActivity().finish()
    }

    override fun load(url: String) {
        viewModel.load(url)
    }

    open fun onRedirectTo(url: String) {
        // requireContext and requireActivity throw if the fragment is no longer attached when a
        // redirect arrives.
        Router.open(requireContext(), url)
        requireActivity().finish()
    }

    /**
     * Dispatch received command from viewModel.
     */
    private fun execute(command: Command<*>) {
        Timber.v("Executing $command")
        // Unlike in the activity, AppCommand receives the context here, while CobaltCommand
        // receives the fragment itself as the browsable.
        when (command) {
            is CobaltCommand -> command.execute(this)
            is AppCommand -> command.execute(requireContext())
        }
    }

    companion object {
        /**
         * This is the argument key read in onViewCreated. Callers must put the uri fragment under
         * this exact key.
         */
        const val URI_FRAGMENT = "ComposeSectionFragment.URI_FRAGMENT"
    }
}
