package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.CarInfoActions
import com.raltatia.cobalt.model.CarInfoItem
import com.raltatia.cobalt.model.Ratings
import com.raltatia.cobalt.model.SectionList
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.composable.internal.componentClickable
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.utils.ifThen
import com.raltatia.cobalt.utils.noRippleClickable
import com.raltatia.cobalt.utils.toPainter

/**
 * An entity that displays a car's basic info data.
 * ```
 * @Composable
 * private fun CarInfoSample() {
 *     CarInfo(title = "Elegant car")
 * }
 * ```
 * @param modifier [Modifier] to be applied to the layout.
 * @param paddingValues [Padding][PaddingValues] applied to the layout's content.
 * @param title The car title to be displayed at the very top.
 * @param description Car description, min distance, or any other relevant info .
 * @param descriptionIcon Description [Icon][IconConfiguration], if any should be displayed.
 * @param ratings A [Ratings][Ratings] instance, or null.
 * @param infoPriceTitle First Line Information's price
 * @param infoPriceSubtitle Second Line Information's price
 * @param pricingDetails [Pricing details][SectionList]; when set, the price card is clickable
 * and shows an info icon.
 * @param onReviewClick A [ActionType] encapsulating the action to be performed on
 * ratings click.
 * @param onPriceClick A [ActionType] encapsulating the action to be performed on
 * PriceDetail click.
 */
@Composable
public fun CarInfo(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(Dimens.Spacing.SIZE_200),
    title: String? = null,
    description: String? = null,
    descriptionIcon: IconConfiguration? = null,
    ratings: Ratings? = null,
    infoPriceTitle: String? = null,
    infoPriceSubtitle: String? = null,
    pricingDetails: SectionList? = null,
    onReviewClick: ActionType = ActionType.Default,
    onPriceClick: ActionType = ActionType.Default,
) {
    // The fixed start/top inset comes before the caller's modifier, so the caller's background or
    // size applies inside that inset. paddingValues comes last, so it pads only the content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = Dimens.Spacing.SIZE_100,
                top = Dimens.Spacing.SIZE_100
            )
            .then(modifier)
            .padding(paddingValues),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives this column all width left after the price card, which keeps its
        // natural width at the row's end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(
                Dimens.Spacing.SIZE_100
            ),
            horizontalAlignment = Alignment.Start
        ) {
            // Only null hides the title. An empty string still adds a Text and its spacing.
            title?.let { Text(it, style = CobaltTheme.typography.titleLarge) }
            ratings?.let {
                // The click is enabled only for ActionType.ClickableAction, and the cast in
                // onClick depends on that. With ActionType.Default, which is also the fallback
                // when no actions are given, the rating stays non-interactive as long as
                // noRippleClickable skips onClick while disabled.
                Rating(
                    Modifier.noRippleClickable(
                        enabled = onReviewClick is ActionType.ClickableAction,
                        onClick = {
                            (onReviewClick as ActionType.ClickableAction).callback()
                        }
                    ),
                    PaddingValues(0.dp),
                    it.ratingsAverage,
                    it.ratingsCount
                )
            }
            description?.let {
                DescriptionRow(
                    description = it,
                    descriptionIcon = descriptionIcon
                )
            }
        }
        // The card needs both lines. If either is null, empty or whitespace, no price card is
        // drawn and the text column takes the full row.
        if (!infoPriceTitle.isNullOrBlank() && !infoPriceSubtitle.isNullOrBlank()) {
            PriceCard(
                title = infoPriceTitle,
                subtitle = infoPriceSubtitle,
                pricingDetails = pricingDetails,
                onPriceClick = onPriceClick
            )
        }
    }
}

@Composable
private fun PriceCard(
    title: String,
    subtitle: String,
    pricingDetails: SectionList?,
    onPriceClick: ActionType = ActionType.Default
) {
    // Aligning to TopEnd pins the info icon to the top-right corner. The inner Box's SIZE_100
    // padding pulls the bordered card in, so the icon overlaps the card's border corner instead of
    // its text.
    Box(contentAlignment = Alignment.TopEnd) {
        Box(
            modifier = Modifier.padding(Dimens.Spacing.SIZE_100),
            contentAlignment = Alignment.TopStart
        ) {
            // The clickable sits after the border and before the inner padding, so the whole
            // bordered area, padding included, reacts to taps. Without pricingDetails,
            // onPriceClick is ignored.
            Column(
                modifier = Modifier
                    .border(
                        width = Dimens.STROKE_100,
                        color = CobaltTheme.colors.strokeBase,
                        shape = RoundedCornerShape(Dimens.CORNER_RADIUS_150)
                    )
                    .ifThen(pricingDetails != null) { componentClickable(onClick = onPriceClick) }
                    .padding(Dimens.Spacing.SIZE_200),
                verticalArrangement = Arrangement.spacedBy(
                    space = Dimens.Spacing.SIZE_100,
                    alignment = Alignment.CenterVertically
                ),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = title,
                    style = CobaltTheme.typography.titleLarge
                )

                Text(
                    text = subtitle,
                    color = CobaltTheme.colors.textSubdued,
                    style = CobaltTheme.typography.bodyMedium
                )
            }
        }

        // Floating info icon
        pricingDetails?.let {
            Icon(
                painter = painterResource(id = R.drawable.ic_cobalt_info_circle_filled),
                contentDescription = null,
                tint = CobaltTheme.colors.iconAccent
            )
        }
    }
}

@Composable
private fun DescriptionRow(description: String, descriptionIcon: IconConfiguration?) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The icon and its spacer are skipped together when there is no config or no painter, so
        // the text then starts flush without a leading gap.
        descriptionIcon?.toPainter()?.let { descriptionIconPainter ->
            Icon(
                painter = descriptionIconPainter,
                contentDescription = null,
                modifier = Modifier.requiredHeight(Dimens.Grid.SIZE_150),
                tint = CobaltTheme.colors.iconSubdued
            )
            Spacer(Modifier.width(Dimens.Spacing.SIZE_100))
        }

        Text(
            text = description,
            color = CobaltTheme.colors.textSubdued,
            style = CobaltTheme.typography.bodyMedium
        )
    }
}

/**
 * An entity that displays a car's basic info data.
 * @param modifier [Modifier] to be applied to the layout.
 * @param item A [CarInfoItem] to be displayed.
 * @param actions An implementation of [CarInfoActions].
 */
@Composable
public fun CarInfo(
    modifier: Modifier = Modifier,
    item: CarInfoItem,
    actions: CarInfoActions? = null
) {
    // A null actions falls back to ActionType.Default for both callbacks. The description icon is
    // always wrapped from item.descriptionIconResId, so whether it shows depends on what toPainter
    // yields.
    CarInfo(
        modifier = modifier,
        title = item.title,
        description = item.description,
        descriptionIcon = IconConfiguration(item.descriptionIconResId),
        ratings = item.ratings,
        infoPriceTitle = item.infoPriceTitle,
        infoPriceSubtitle = item.infoPriceSubtitle,
        pricingDetails = item.pricingDetails,
        onReviewClick = actions?.onReviewClick(item) ?: ActionType.Default,
        onPriceClick = actions?.onPriceDetailClick(item) ?: ActionType.Default
    )
}
