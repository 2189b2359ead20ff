package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raltatia.cobalt.R
import com.raltatia.cobalt.presentation.composable.internal.ActionMenuItem
import com.raltatia.cobalt.presentation.composable.internal.ActionsMenu
import com.raltatia.cobalt.presentation.composable.internal.ProgressBar
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.utils.upOrFinish

/**
 * An extended top app bar.
 *
 * When a configuration is provided, will delegate the display of different sub composables
 * to the configuration.
 *
 * * Display up or close buttons
 * * Display a progress indicator to the right of the app bar
 * * Display an additional progress below the title
 * * Display an action menu if actions are provided
 * * Display a title and subtitle
 *
 * @param modifier The modifier to apply to the toolbar
 * @param configuration The configuration if any
 * @param title The title to be shown
 * @param subtitle The subtitle to be shown
 * @param progress An additional progress bar to display below the title. Title and subtitles
 * will be resized accordingly
 * @param onUpClick Called when up is clicked. By default, calls the navigation callback of the
 * configuration if any, then navigates up or finishes the activity
 * @param actions The list of actions to be added
 */
@Composable
fun ExtendedTopAppBar(
    modifier: Modifier = Modifier,
    configuration: ExtendedTopAppBarConfiguration? = null,
    title: String? = null,
    subtitle: String? = null,
    progress: Float? = null,
    onUpClick: () -> Unit = {
        configuration?.onNavigationClick?.invoke()
        configuration?.activity?.upOrFinish()
    },
    actions: List<ActionMenuItem>? = emptyList(),
) {
    // Without a configuration, or with a navigation type other than UP or CLOSE, no icon is drawn
    // and the title gets the plain 16dp inset instead.
    val navigationIcon: (@Composable () -> Unit)? = when (configuration?.navigationType) {
        NavigationType.UP -> {
            {
                IconButton(
                    onClick = onUpClick,
                    content = {
                        Icon(
                            imageVector = Icons.Filled.ArrowBack,
                            contentDescription = stringResource(id = R.string.cd_back_navigation)
                        )
                    }
                )
            }
        }
        NavigationType.CLOSE -> {
            {
                // CLOSE never uses onUpClick: it always runs the configuration callback, then
                // finishes the activity without navigating up.
                IconButton(
                    onClick = {
                        configuration.onNavigationClick?.invoke()
                        configuration.activity?.finish()
                    },
                    content = {
                        Icon(
                            imageVector = Icons.Filled.Close,
                            contentDescription = stringResource(id = R.string.cd_close_navigation)
                        )
                    }
                )
            }
        }
        else -> null
    }

    val backgroundColor = when {
        // Edit mode takes precedence over a configured background colour.
        configuration?.showEditMode == true -> {
            CobaltTheme.colors.backgroundNeutral
        }
        configuration?.backgroundColor != null -> {
            // The null check above does not smart-cast this property read, so it is asserted here.
            colorResource(configuration.backgroundColor!!)
        }
        else -> CobaltTheme.colors.background
    }

    // Remembered so the menu's open state survives recomposition. Each click toggles it.
    var actionMenuOpened by remember { mutableStateOf(value = false) }
    TopAppBar(
        modifier = modifier,
        backgroundColor = backgroundColor,
        elevation = configuration?.elevation ?: when {
            // An explicit configuration elevation always wins. Otherwise the bar is flat unless it
            // has a non-empty title or a progress bar.
            title.isNullOrEmpty().not() || progress != null -> {
                AppBarDefaults.TopAppBarElevation
            }
            else -> 0.dp
        }
    ) {
        // Widths here subtract AppBarHorizontalPadding, the padding on the left of the AppBar, so
        // the title starts 16dp from the edge without an icon (4 + 12) and 72dp with one (4 + 68).
        if (navigationIcon == null) {
            Spacer(modifier = TitleInsetWithoutIcon)
        } else {
            // Navigation Icon
            Row(
                modifier = TitleIconModifier,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The navigation icon is drawn at high alpha, while the trailing actions below use
                // medium.
                CompositionLocalProvider(LocalContentAlpha provides ContentAlpha.high) {
                    navigationIcon()
                }
            }
        }

        // Weight 1 takes all width left after the icon, pushing the spinner and actions to the
        // end.
        Row(
            modifier = Modifier.weight(weight = 1f),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Title
            ProvideTextStyle(value = MaterialTheme.typography.h6) {
                CompositionLocalProvider(LocalContentAlpha provides ContentAlpha.high) {
                    Column(
                        modifier = Modifier.weight(weight = 1F)
                    ) {
                        title?.let {
                            Text(
                                text = it,
                                overflow = TextOverflow.Ellipsis,
                                maxLines =
                                    if (progress == null && subtitle.isNullOrEmpty()) {
                                        Int.MAX_VALUE
                                    } else 1,
                                style = CobaltTheme.typography.topAppBarTitle,
                            )
                        }

                        subtitle?.let {
                            Text(
                                text = it,
                                style = CobaltTheme.typography.topAppBarSubtitle,
                            )
                        }

                        progress?.let {
                            // The gap is added only above a title. Without one, the progress bar
                            // sits at the top of the column.
                            if (!title.isNullOrEmpty()) {
                                Spacer(modifier = Modifier.height(Dimens.Spacing.SIZE_50))
                            }

                            ProgressBar(progress = it)
                        }
                    }
                }
            }

            // Keeps the progress bar from running into the trailing spinner and actions.
            progress?.let {
                Spacer(modifier = Modifier.width(Dimens.Spacing.SIZE_400))
            }

            CompositionLocalProvider(LocalContentAlpha provides ContentAlpha.medium) {
                Row(
                    modifier = Modifier.fillMaxHeight(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The spinner is placed before the action items, so actions stay at the far
                    // end.
                    if (configuration?.showProgress == true) {
                        AppBarProgress()
                    }

                    // Null hides the menu entirely. The default empty list still calls
                    // ActionsMenu.
                    actions?.let {
                        ActionsMenu(
                            items = it,
                            isOpen = actionMenuOpened,
                            onToggleOverflow = { actionMenuOpened = actionMenuOpened.not() },
                            maxVisibleItems = 3
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun AppBarProgress() {
    CircularProgressIndicator(
        modifier = Modifier
            .padding(
                horizontal = Dimens.Spacing.SIZE_200
            )
            .size(Dimens.Grid.SIZE_150),
        color = CobaltTheme.colors.fillSecondary,
        strokeWidth = Dimens.STROKE_200,
    )
}

// The horizontal padding on the left of the AppBar
private val AppBarHorizontalPadding = 4.dp

// The AppBar's start inset (left content padding) when there is no navigation icon provided.
private val TitleInsetWithoutIcon = Modifier.width(16.dp - AppBarHorizontalPadding)

// The AppBar's start inset (left content padding) when there is a navigation icon provided.
private val TitleIconModifier = Modifier
    .fillMaxHeight()
    .width(72.dp - AppBarHorizontalPadding)
