/*
 * Builds a header column that stacks an optional local drawable, an optional remote image and a
 * large title, all start-aligned. The HeaderItem overload only copies the model's title and
 * illustration fields into the parameter overload, which keeps its default SIZE_200 padding. Both
 * illustrations can show at once, and the title always renders last.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import coil.compose.AsyncImage
import com.raltatia.cobalt.model.HeaderItem
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

@Composable
fun Header(modifier: Modifier = Modifier, item: HeaderItem) {
	Header(
		modifier = modifier,
		title = item.title,
		illustrationResId = item.illustrationResId,
		illustrationUrl = item.illustrationUrl
	)
}

@Composable
fun Header(
	modifier: Modifier = Modifier,
	paddingValues: PaddingValues = PaddingValues(all = Dimens.Spacing.SIZE_200),
	title: String,
	@DrawableRes
	illustrationResId: Int? = null,
	illustrationUrl: String? = null
) {
	// spacedBy puts SIZE_200 between every pair of emitted children, so the Spacer below counts as
	// a child and gets gaps of its own.
	Column(
		modifier = modifier.padding(paddingValues),
		verticalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_200),
		horizontalAlignment = Alignment.Start
	) {
		// A resource id of 0 means no local illustration
		if (illustrationResId != null && illustrationResId != 0) {
			// requiredHeightIn caps the drawable at Grid.SIZE_800 even if the parent offers less
			// height.
			Image(
				painter = painterResource(illustrationResId),
				contentDescription = null,  // announce nothing for illustration
				modifier = Modifier.requiredHeightIn(max = Dimens.Grid.SIZE_800)
			)
		}

		// This branch does not depend on the drawable one, so a header with both fields set shows
		// both images, the remote one below.
		if (illustrationUrl != null) {
			Spacer(Modifier.height(Dimens.Spacing.SIZE_200))
			// Coil loads the URL asynchronously, and its height has the same cap as the local
			// drawable.
			AsyncImage(
				model = illustrationUrl,
				contentDescription = null,  // announce nothing for illustration
				modifier = Modifier.requiredHeightIn(max = Dimens.Grid.SIZE_800)
			)
		}

		Text(text = title, style = CobaltTheme.typography.titleLarge)
	}
}
