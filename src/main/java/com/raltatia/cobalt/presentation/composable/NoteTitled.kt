package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign

import com.raltatia.cobalt.model.NoteTitledItem
import com.raltatia.cobalt.presentation.composable.internal.HtmlText
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.presentation.theme.Dimens.Spacing.SIZE_100
import com.raltatia.cobalt.presentation.theme.Dimens.Spacing.SIZE_200

/**
 * A note with title and description. Text can contain basic html tags which will be rendered
 * accordingly.
 */
@Composable
fun NoteTitled(
    modifier: Modifier = Modifier,
    item: NoteTitledItem,
) {
    // This overload always uses the screen-edge default paddingValues and passes no
    // linkClickListener, so links are handled only by HtmlText's own behaviour.
    NoteTitled(
        modifier = modifier,
        title = item.title,
        text = item.text,
    )
}

/**
 * A note with [title] and [text]. Text can contain basic html tags which will be rendered
 * accordingly. Optional [paddingValues] can be specified to set the padding of the component. If no
 * [paddingValues] value is specified, it will be set to default for a screen edge
 * ([Dimens.Spacing.SIZE_200] padding horizontally and [Dimens.Spacing.SIZE_100] padding vertically).
 * If [linkClickListener] is defined, it is passed on to the html text and called when the user
 * clicks on a link.
 */
@Composable
fun NoteTitled(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(
        horizontal = SIZE_200,
        vertical = SIZE_100,
    ),
    title: String?,
    text: String,
    linkClickListener: ((String) -> Boolean)? = null,
) {
    // Modifier order matters here. The first padding is an outer margin left uncoloured, and clip
    // comes before background so the fill gets rounded corners. The second padding (SIZE_200)
    // insets the content inside the coloured box. Moving background before clip would draw square
    // corners.
    Column(
        modifier =
            modifier
                .padding(
                    paddingValues = paddingValues,
                )
                .clip(
                    shape = RoundedCornerShape(
                        size = Dimens.CORNER_RADIUS_150,
                    ),
                )
                .background(
                    color = CobaltTheme.colors.backgroundInfo,
                )
                .padding(
                    all = SIZE_200,
                )
                .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A null title drops the Text and its SIZE_100 bottom gap, so the body starts at the top
        // inset. An empty string still draws an empty line plus that gap.
        if (title !=
            null
        ) {
            // Title
            Text(
                text = title,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        bottom = SIZE_100,
                    ),
                color = CobaltTheme.colors.textInfo,
                textAlign = TextAlign.Center,
                style = CobaltTheme.typography.labelMedium,
            )
        }
        // Text with possible HTML tags
        HtmlText(
            modifier = Modifier.fillMaxWidth(),
            text = text,
            color = CobaltTheme.colors.textInfo,
            linkColor = CobaltTheme.colors.textInfo,
            textAlign = TextAlign.Center,
            style = CobaltTheme.typography.bodyMedium,
            linkClickListener = linkClickListener,
        )
    }
}
