/*
 * Draws a full-width note: HTML text on a rounded, tinted panel whose colors depend on the note's
 * status. The NoteItem overload passes the item's text and status to the main overload, which
 * picks the colors and places the panel inside an outer padded Box.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip

import com.raltatia.cobalt.model.NoteItem
import com.raltatia.cobalt.presentation.composable.internal.HtmlText
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * Only text and status are taken from the item, so the panel uses the default padding and gets no
 * link listener.
 */
@Composable
fun Note(
    modifier: Modifier = Modifier,
    item: NoteItem,
) {
    Note(
        modifier = modifier,
        text = item.text,
        status = item.status,
    )
}

@Composable
fun Note(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(
        horizontal = Dimens.Spacing.SIZE_200,
        vertical = Dimens.Spacing.SIZE_100,
    ),
    text: String,
    status: NoteItem.Status? = null,
    linkClickListener: ((String) -> Boolean)? = null,
) {
    // Only ERROR picks the error palette; null and every other status get the info colors.
    val backgroundColor = status.let {
        when (status) {
            NoteItem.Status.ERROR -> CobaltTheme.colors.backgroundErrorAlt
            else -> CobaltTheme.colors.backgroundInfo
        }
    }

    // This color is also used for links, so they match the body text.
    val textColor = status.let {
        when (status) {
            NoteItem.Status.ERROR -> CobaltTheme.colors.textError
            else -> CobaltTheme.colors.textInfo
        }
    }

    // Padding here sits outside the tinted panel, as a margin around it.
    Box(
        modifier = modifier
            .padding(paddingValues)
            .fillMaxWidth(),
    ) {
        // The modifier order matters: clipping before background gives the tint rounded corners,
        // and padding after background keeps the text inset inside the tint.
        HtmlText(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(Dimens.CORNER_RADIUS_150))
                .background(backgroundColor)
                .padding(Dimens.Spacing.SIZE_200),
            text = text,
            color = textColor,
            linkColor = textColor,
            style = CobaltTheme.typography.bodyMedium,
            linkClickListener = linkClickListener,
        )
    }
}
