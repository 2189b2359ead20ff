/*
 * Builds the shared frame for the account screens. A Scaffold is padded below the status bar and
 * holds the top bar, which has the "more" title, no navigation control and one About action. Its
 * body is a Column that emits the caller's content. Callers supply only the Column's children,
 * while scrolling, padding and the top bar are fixed in this function.
 */
package com.syvafen.android.presentation.account.composable

import android.content.Intent
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.about.AboutActivity
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBar
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBarConfiguration
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.raltatia.cobalt.presentation.composable.internal.ActionMenuItem
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * Shared scaffold of the account screens, such as [LoggedOutAccountScreen]: a top bar with an
 * "about" menu entry and a vertically scrollable column holding [content].
 */
@Composable
fun BaseAccountScreen(
    content: @Composable () -> Unit
) {
    // The Context is read here, during composition, because the About onClick lambda runs later,
    // outside composition, and cannot read LocalContext itself.
    val context = LocalContext.current
    // It is remembered so that the scroll position survives recomposition. It is created
    // internally, so callers cannot read or drive the scroll.
    val scrollState: ScrollState = rememberScrollState()
    // Modifier order matters in the body. innerPaddings is applied before verticalScroll, so the
    // scroll area starts below the top bar. The SIZE_200 vertical padding comes after it, so that
    // spacing scrolls along with the content.
    Scaffold(
        modifier = Modifier.statusBarsPadding(),
        topBar = {
            ExtendedTopAppBar(
                configuration = ExtendedTopAppBarConfiguration()
                    .navigation(NavigationType.NONE, null as (() -> Unit)?),
                title = stringResource(R.string.navigation_more),
                actions = listOf(
                    ActionMenuItem.ImplNeverShow(
                        title = stringResource(R.string.navigation_about),
                        onClick = {
                            context.startActivity(Intent(context, AboutActivity::class.java))
                        }
                    )
                )
            )
        }
    ) { innerPaddings ->
        Column(
            modifier = Modifier
                .padding(innerPaddings)
                .verticalScroll(scrollState)
                .padding(vertical = Dimens.Spacing.SIZE_200),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Children stack from the top and are aligned to the start edge. They may be taller
            // than the viewport, since the Column scrolls.
            content()
        }
    }
}
