/*
 * Draws a full-width section heading row with the title on the left and an optional tag after it,
 * both centred vertically. The row has a minimum height and start, top, end and bottom padding
 * that callers can override.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.raltatia.cobalt.model.TagItem
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

@Composable
fun SectionTitle(
    modifier: Modifier = Modifier,
    values: PaddingValues = PaddingValues(
        start = Dimens.Spacing.SIZE_200,
        top = Dimens.Spacing.SIZE_300,
        end = Dimens.Spacing.SIZE_200,
        bottom = Dimens.Spacing.SIZE_100,
    ),
    title: String,
    tagItem: TagItem? = null,
) {
    // Padding comes after defaultMinSize, so MIN_HEIGHT_SECTION is a floor on the row's outer
    // height, padding included.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = Dimens.MIN_HEIGHT_SECTION)
            .padding(values),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the title all the width the tag leaves free, which pushes a present tag
        // to the trailing edge.
        Text(
            modifier = Modifier.weight(1f),
            text = title,
            style = CobaltTheme.typography.titleMedium,
        )
        // With a null tagItem nothing follows the title, so the title alone fills the row.
        if (tagItem != null) {
            Tag(tagItem = tagItem)
        }
    }
}
