/*
 * Renders the section list screen inside the app theme from the view model's uiState, and sends
 * refresh clicks to the view model, redirects to the router and up clicks to upOrFinish. After
 * creation it starts consuming the view model's command flow and dispatches each command by type.
 * Finishing always notifies the view model before the activity closes, and a redirect opens the
 * target URL before finishing.
 */
package com.syvafen.android.presentation.common

import android.os.Bundle
import androidx.activity.compose.setContent
import com.syvafen.android.domain.command.AppCommand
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
abstract class ComposeSectionActivity<T : SectionListViewModel> : BaseActivity(),
    ComposeSection<T>, CobaltBrowsable {

    /**
     * This is a plain property, not Compose state, so the screen reads it during composition and
     * later assignments do not trigger recomposition.
     */
    var uriFragment: String? = null

    abstract val viewModel: T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            CobaltTheme {
                ComposeSectionScreen(
                    sectionListState = viewModel.uiState,
                    uriFragment = uriFragment,
                    onRefreshClick = { viewModel.loadSectionList() },
                    onRedirectTo = { onRedirectTo(it) },
                    onUpClick = { upOrFinish() }
                )
            }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Consumption starts in onPostCreate, which runs after onCreate has returned, so subclass
        // setup in onCreate comes before any command is executed.
        consume(viewModel.commandsFlow, { _, command ->
            execute(command)
        })
    }

    /**
     * The activity is its own context for ComposeSection callers.
     */
    override fun requireContext() = this

    override fun load(url: String) {
        viewModel.load(url)
    }

    override fun finish() {
        // This runs before super.finish on every path that finishes this activity, including
        // onRedirectTo.
        viewModel.onFinish()
        super.finish()
    }

    /**
     * The router opens the destination while this activity is still alive, and then finish closes
     * it.
     */
    open fun onRedirectTo(url: String) {
        Router.open(this, url)
        finish()
    }

    /**
     * Dispatch received command from viewModel.
     */
    private fun execute(command: Command<*>) {
        Timber.v("Executing $command")
        // There is no else branch, so a command that is neither type is only logged and otherwise
        // ignored.
        when (command) {
            is CobaltCommand -> command.execute(this)
            is AppCommand -> command.execute(this)
        }
    }
}
