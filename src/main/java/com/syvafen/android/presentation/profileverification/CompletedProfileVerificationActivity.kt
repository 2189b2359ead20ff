/*
 * Shows a profile verification's status once it is past the initiated state, and otherwise hands
 * off to ProfileVerificationActivity and closes. The base class delivers results through
 * bindProfileVerification or bindError, which set contentState. Because contentState is Compose
 * state, the Screen built in setContent recomposes into a loading, error or loaded layout whenever
 * it changes. The loaded layout centres a big header and places the sections and a footer section
 * in a sticky footer. There the sections scroll within a capped height. An error state is retried
 * from the error view's action or on the next onResume.
 */
package com.syvafen.android.presentation.profileverification

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.profileverification.ProfileVerification
import com.syvafen.android.data.model.profileverification.State
import com.syvafen.android.data.model.profileverification.Status
import com.syvafen.android.presentation.common.composable.ErrorView
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.model.BigHeaderItem
import com.raltatia.cobalt.model.SectionItem
import com.raltatia.cobalt.presentation.composable.DefaultDivider
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBar
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBarConfiguration
import com.raltatia.cobalt.presentation.composable.HeaderBig
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.raltatia.cobalt.presentation.composable.Section
import com.raltatia.cobalt.presentation.composable.StickyFooterScaffold
import com.raltatia.cobalt.presentation.composable.StickyFooterState
import com.raltatia.cobalt.presentation.composable.internal.ActionMenuItem
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.presentation.theme.NeutralScreenCobaltTheme
import com.raltatia.timber.Timber

class CompletedProfileVerificationActivity : AbstractProfileVerificationActivity() {

    // region Activity Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Reading contentState here subscribes the composition to it, so each later assignment
            // redraws the screen without further calls.
            Screen(contentState)
        }
    }

    /**
     * The when covers every ContentState subclass, so adding a subclass means adding a branch
     * here.
     */
    @Composable
    private fun Screen(state: ContentState) = when (state) {
        is ContentState.Loading -> LoadingScreen()
        is ContentState.Error -> ErrorScreen(state.error)
        is ContentState.Loaded -> LoadedScreen(state.status)
    }

    override fun onResume() {
        super.onResume()

        // Only an error triggers load() on resume; a loading or loaded screen is left alone, so
        // returning to a shown status does not refetch it.
        if (contentState is ContentState.Error) {
            load()
        }
    }

    // endregion

    // region UI Handling

    @Composable
    private fun LoadingScreen() {
        // The loading layout passes no footer, using the null default of the scaffold overload.
        Screen(
            content = { TransitionFadeAnimation() }
        )
    }

    @Composable
    private fun ErrorScreen(error: Throwable) {
        Screen(
            content = {
                ErrorView(
                    error = error,
                    action = remember(this) { { load() } },
                )
            }
        )
    }

    @Composable
    private fun LoadedScreen(status: Status) {
        LoadedScreen(
            header = status.header,
            sections = status.sections,
            footer = status.footer
        )
    }

    @Composable
    private fun LoadedScreenFooter(scope: BoxWithConstraintsScope, sections: List<SectionItem>, footer: SectionItem) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val scrollState = rememberScrollState()
            // Caps the section list at 40% of the height the scaffold gives the footer; with a
            // maxHeight of 800dp the list takes at most 320dp and scrolls beyond that.
            Column(
                modifier = Modifier
                    .heightIn(max = scope.maxHeight * 0.4f)
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                for (section in sections) {
                    Section(section = section)
                }
            }

            // The divider shows only while content remains below the visible part. If the sections
            // fit, value and maxValue are both 0 and no divider is drawn; once scrolled to the
            // end, it disappears.
            if (scrollState.value < scrollState.maxValue) {
                DefaultDivider()
            }

            // The footer section sits outside the scrolling column, so it stays visible however
            // long the sections are.
            Section(section = footer)
        }
    }

    @Composable
    private fun LoadedScreenContent(header: BigHeaderItem) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = Dimens.Spacing.SIZE_400),
            contentAlignment = Alignment.Center
        ) {
            HeaderBig(item = header)
        }
    }

    @Composable
    private fun LoadedScreen(
        header: BigHeaderItem,
        sections: List<SectionItem>,
        footer: SectionItem
    ) {
        Screen(
            content = {
                LoadedScreenContent(header = header)
            },

            footer = {
                LoadedScreenFooter(
                    scope = it,
                    sections = sections,
                    footer = footer
                )
            }
        )
    }

    @Composable
    private fun Screen(
        content: @Composable (StickyFooterState) -> Unit,
        footer: (@Composable (BoxWithConstraintsScope) -> Unit)? = null
    ) {
        NeutralScreenCobaltTheme {
            StickyFooterScaffold(
                topBar = {
                    ExtendedTopAppBar(
                        configuration = ExtendedTopAppBarConfiguration().navigation(NavigationType.CLOSE, this),
                        title = "",
                        actions = listOf(
                            ActionMenuItem.IconableMenuItem.ImplAlwaysShow(
                                iconResId = R.drawable.ic_cobalt_question_circle,
                                onClick = remember(this) { { showHelp() } },
                            )
                        )
                    )
                },

                footer = footer,
                content = content
            )
        }
    }

    override fun bindError(error: Throwable) {
        Timber.e(error, "bindError $error")
        // Setting the error state both shows ErrorView and arms the retry in onResume.
        contentState = ContentState.Error(error)
    }

    override fun bindProfileVerification(profileVerification: ProfileVerification, fromCache: Boolean) {
        // The analytics view below is sent before the state check, so it is recorded even when the
        // screen redirects.
        super.bindProfileVerification(profileVerification, fromCache)

        // Analytics
        AnalyticsUtils.sendViewWithObjectId("/profile_verification/status", profileVerification.id)

        // INITIATED verifications are redirected. Every other state requires a status: if it is
        // null, checkNotNull throws IllegalStateException and no state is set.
        when (profileVerification.state) {
            State.INITIATED -> onInitiated(profileVerification)
            else -> {
                val status = profileVerification.status
                checkNotNull(status)
                contentState = ContentState.Loaded(status)
            }
        }
    }

    // endregion

    // region Different profile verification flow

    private fun onInitiated(profileVerification: ProfileVerification) {
        Timber.d("onInitiated");
        // The verification object is passed on, so the next activity receives it directly.
        val intent = ProfileVerificationActivity.create(this, profileVerification)
        startActivity(intent)
        // The fade replaces the default transition, so the switch between the two activities looks
        // like one screen changing.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        // Finishing removes this screen from the back stack, so Back from the next activity does
        // not return here.
        this@CompletedProfileVerificationActivity.finish()
    }
    // endregion

    sealed class ContentState {
        object Loading : ContentState()
        class Loaded(val status: Status) : ContentState()
        class Error(val error: Throwable) : ContentState()
    }

    /**
     * Starts as Loading until bindProfileVerification or bindError replaces it; delegation through
     * mutableStateOf makes every assignment observable by Compose.
     */
    private var contentState by mutableStateOf<ContentState>(ContentState.Loading)

    companion object {
        // Builds the launch intent from an already loaded verification, forwarding this class to
        // the base create.
        fun create(context: Context, profileVerification: ProfileVerification): Intent {
            return create(context, CompletedProfileVerificationActivity::class.java, profileVerification)
        }

        fun create(context: Context, id: Long): Intent {
            // Builds the launch intent from only an id, leaving the verification to be obtained by
            // the base class.
            return create(context, CompletedProfileVerificationActivity::class.java, id)
        }
    }
}
