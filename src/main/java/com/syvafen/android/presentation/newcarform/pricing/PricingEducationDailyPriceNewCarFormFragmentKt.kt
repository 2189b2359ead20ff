/*
 * Builds the pricing education screen as one scrolling column: a calendar header, an optional
 * title, four icon description rows and a help row that runs the caller's onClick action. Three
 * values come from the caller: the title, serviceFeeRate (formatted into the third row's title)
 * and the action. All other text and icons come from resources. The JvmName annotation fixes the
 * Java-visible name of the class holding this function.
 */
@file:JvmName("PricingEducationDailyPriceNewCarFormFragmentKt")

package com.syvafen.android.presentation.newcarform.pricing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.newcarform.pricing.composable.DaysCalendarHeader
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.presentation.composable.Basic
import com.raltatia.cobalt.presentation.composable.BasicDescription
import com.raltatia.cobalt.presentation.composable.Stack
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

@Composable
fun PricingEducation(
    title: String?,
    serviceFeeRate: String,
    ownerTakeRate: String,
    onClick: ActionType
) {
    // Using verticalScroll with rememberScrollState keeps the scroll position across
    // recompositions and lets the rows scroll when they are taller than the screen.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        DaysCalendarHeader()

        // When title is null, no Text is emitted and the first description row sits directly below
        // the header.
        if (title != null) {
            Text(
                text = title,
                modifier = Modifier.padding(Dimens.Spacing.SIZE_200),
                style = CobaltTheme.typography.titleLarge
            )
        }

        // Every description row uses the same SIZE_200 padding on all sides. This first row passes
        // a null subtitle, so only its title shows.
        BasicDescription(
            paddingValues = PaddingValues(Dimens.Spacing.SIZE_200),
            title = stringResource(id = R.string.pricing_education_usp_1_title),
            subtitle = null,
            icon = IconConfiguration(iconResId = R.drawable.ic_cobalt_calendar_check)
        )

        BasicDescription(
            paddingValues = PaddingValues(Dimens.Spacing.SIZE_200),
            title = stringResource(id = R.string.pricing_education_usp_2_title),
            subtitle = stringResource(id = R.string.pricing_education_usp_2_description),
            icon = IconConfiguration(iconResId = R.drawable.ic_cobalt_car)
        )

        // serviceFeeRate is passed as a String format argument and inserted as given, so any
        // formatting such as a percent sign must already be in it.
        BasicDescription(
            paddingValues = PaddingValues(Dimens.Spacing.SIZE_200),
            title = stringResource(id = R.string.pricing_education_usp_3_title, serviceFeeRate),
            subtitle = stringResource(id = R.string.pricing_education_usp_3_description),
            icon = IconConfiguration(iconResId = R.drawable.ic_cobalt_earning)
        )

        BasicDescription(
            paddingValues = PaddingValues(Dimens.Spacing.SIZE_200),
            title = stringResource(id = R.string.pricing_education_usp_4_title),
            subtitle = stringResource(id = R.string.pricing_education_usp_4_description),
            icon = IconConfiguration(iconResId = R.drawable.ic_cobalt_bulb)
        )

        // Stack puts the same SIZE_200 padding around the help row. That row uses the smaller
        // labelMedium style and hands onClick through unchanged.
        Stack(
            values = PaddingValues(Dimens.Spacing.SIZE_200)
        ) {
            Basic(
                title = stringResource(id = R.string.pricing_education_know_more_button),
                icon = IconConfiguration(iconResId = R.drawable.ic_cobalt_question_circle),
                defaultTitleTextStyle = CobaltTheme.typography.labelMedium,
                onClick = onClick
            )
        }
    }
}
