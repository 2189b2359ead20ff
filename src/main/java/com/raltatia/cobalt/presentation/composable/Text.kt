package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.style.TextOverflow
import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.TextActions
import com.raltatia.cobalt.model.TextItem
import com.raltatia.cobalt.presentation.composable.internal.HtmlText
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.router.Router

/**
 * Simple Text View Composable.
 *
 * @param modifier [Modifier] to be applied to this layout node.
 * @param paddingValues - [PaddingValues] to apply to the surrounding layout content. Defaults to
 *   [Dimens.Spacing.SIZE_200] for horizontal and [Dimens.Spacing.SIZE_100] for vertical
 * @param text - the text to be shown.
 * @param expandable - return true if the text is expandable or false if not
 * @param onExpanded - Function to be called when the user clicks the chevron icon. This is not
 *   called if there isn't overflow and the "Show more" chevron is not showing.
 */
@Composable
fun TextView(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(Dimens.Spacing.SIZE_200, Dimens.Spacing.SIZE_100),
    text: String,
    expandable: Boolean = false,
    onExpanded: (() -> Unit)? = null
) {
    val context = LocalContext.current

    // Any URI opened through LocalUriHandler inside this content goes to Router.open with the
    // current context. A new handler object is created on every recomposition.
    val uriHandler =
        object : UriHandler {
            override fun openUri(uri: String) {
                Router.open(context, uri)
            }
        }
    var isExpended by remember { mutableStateOf(false) }

    var textLayoutResult by remember { mutableStateOf<TextLayoutResult?>(null) }
    var showSeeMore by remember { mutableStateOf(false) }

    val hasVisualOverflow = textLayoutResult?.hasVisualOverflow ?: false
    val showMoreString = stringResource(R.string.expandable_cell_show_more)
    // Expandable text is capped at 5 lines until expanded. Non-expandable text is never cut off.
    val maxLineExpandable = if (expandable) 5 else Int.MAX_VALUE

    // Re-evaluated each time a new text layout is produced.
    LaunchedEffect(textLayoutResult) {
        // Only expandable text gets the "Show more" row; otherwise showSeeMore stays false for
        // good.
        if (textLayoutResult != null && expandable) {
            // Once expanded, maxLines becomes unlimited, so the next layout has no overflow and
            // the chevron row hides. It only shows while collapsed text is actually cut off.
            showSeeMore = !isExpended && hasVisualOverflow
        }
    }

    CompositionLocalProvider(LocalUriHandler provides uriHandler) {
        Column(
            modifier = modifier.padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            HtmlText(
                modifier = Modifier,
                text = text,
                maxLines = if (!isExpended) maxLineExpandable else Int.MAX_VALUE,
                overflow = TextOverflow.Ellipsis,
                onTextLayout = { textLayoutResult = it },
                style = CobaltTheme.typography.bodyMedium
            )

            if (showSeeMore)
                Row(
                    modifier = Modifier.clickable { isExpended = !isExpended; onExpanded?.invoke() },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_cobalt_chevron_down),
                        contentDescription = null,
                        modifier = Modifier.padding(vertical = Dimens.Spacing.SIZE_100),
                        tint = CobaltTheme.colors.iconAccent
                    )
                    Text(
                        text = showMoreString,
                        modifier = Modifier.padding(Dimens.Spacing.SIZE_100),
                        color = CobaltTheme.colors.textAccent,
                        style = CobaltTheme.typography.labelButton,
                    )
                }
        }
    }
}

/**
 * Simple Text View Composable.
 *
 * @param modifier [Modifier] to be applied to this layout node.
 * @param item - model of the screen
 * @param actions - screen actions
 */
@Composable
fun TextView(modifier: Modifier = Modifier, item: TextItem, actions: TextActions? = null) {
    // Null text draws nothing at all, padding included.
    val text = item.text ?: return
    // A null expandable counts as false. With no actions, the expand callback does nothing.
    TextView(
        modifier = modifier,
        text = text,
        expandable = item.expandable ?: false,
        onExpanded = { actions?.onExpandClick(item) }
    )
}
