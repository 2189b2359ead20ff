/*
 * Lays out a list of chips as pills that wrap onto new rows when the width runs out. The
 * HighlightsItem overload passes the model's highlights to the list overload. Each chip goes to a
 * private CheckablePill, which skips chips without a title and otherwise calls the title and
 * iconUrl overload.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.raltatia.cobalt.model.ChipItem
import com.raltatia.cobalt.model.HighlightsItem
import com.raltatia.cobalt.presentation.theme.Dimens

@Composable
fun Highlights(modifier: Modifier = Modifier, item: HighlightsItem) {
	Highlights(
		modifier = modifier,
		items = item.highlights,
	)
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun Highlights(
	modifier: Modifier = Modifier,
	paddingValues: PaddingValues = PaddingValues(horizontal = Dimens.Spacing.SIZE_200, vertical = Dimens.Spacing.SIZE_100),
	items: List<ChipItem>
) {
	// FlowRow starts a new line when the next pill does not fit, and keeps a SIZE_150 gap both
	// between pills and between rows.
	FlowRow(
		modifier = modifier.padding(paddingValues),
		horizontalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_150),
		verticalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_150)
	) {
		// Pills keep list order, and an empty list leaves only the padding.
		items.forEach { item ->
			CheckablePill(item)
		}
	}
}

// Chips without a title are not shown
@Composable
private fun CheckablePill(item: ChipItem) {
	// A null title emits nothing, so no gap is left for it.
	item.title?.let {
		CheckablePill(title = it, iconUrl = item.iconUrl)
	}
}
