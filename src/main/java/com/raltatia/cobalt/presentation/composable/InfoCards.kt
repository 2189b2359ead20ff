package com.raltatia.cobalt.presentation.composable

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.raltatia.cobalt.domain.InfoCardActions
import com.raltatia.cobalt.model.InfoCardItem
import com.raltatia.cobalt.model.InfoCardItems
import com.raltatia.cobalt.presentation.theme.Dimens
import androidx.compose.foundation.layout.IntrinsicSize

/**
 * Delegates to the list overload, so its default horizontal padding applies here too.
 */
@Composable
fun InfoCards(
	modifier: Modifier = Modifier,
	item: InfoCardItems,
	actions: InfoCardActions? = null
) = InfoCards(
	modifier = modifier,
	items = item.items,
	actions = actions
)

@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun InfoCards(
	modifier: Modifier = Modifier,
	values: PaddingValues = PaddingValues(horizontal = Dimens.Spacing.SIZE_100),
	items: List<InfoCardItem>,
	actions: InfoCardActions? = null
) {
	// If the screen width is less than 320, display the cards in one column, otherwise two columns
	val configuration = LocalConfiguration.current
	// This is the full screen width, not the width given to this composable, so padding or a
	// narrow parent never changes the column count.
	val screenWidth = configuration.screenWidthDp.dp
	val columns = if (screenWidth < 320.dp) 1 else 2

	Column(
		modifier = modifier
			.padding(values),
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start
	) {
		// The last row holds the remainder: five items in two columns give rows of 2, 2 and 1, and
		// the lone card fills the whole row through its weight. An empty list draws no rows.
		items
			.chunked(columns)
			.forEach { chunkedItems ->
				Row(
					modifier = Modifier
						// This is needed to allow the column to create the height of the item
						// card which in some of our cases contains a multi-line text with a potential
						// of increasing the card back ground and icon heights
						.height(IntrinsicSize.Max),
					horizontalArrangement = Arrangement.Start,
					verticalAlignment = Alignment.Top
				) {
					chunkedItems.forEach {
						InfoCard(
							modifier = Modifier
								.weight(weight = 1f)
								// This is needed to allow the row to create the height of the item
								// card which in some of our cases contains a multi-line text with a
								// potential of increasing the card back ground and icon heights
								.fillMaxHeight(),
							item = it,
							actions = actions
						)
					}
				}
			}
	}
}
