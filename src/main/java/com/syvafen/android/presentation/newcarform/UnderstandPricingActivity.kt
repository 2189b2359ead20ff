/*
 * Shows a scrollable, static screen that explains how a rental price is built from an owner take
 * rate and a service fee rate. Callers get the launch Intent from create, which puts both rates
 * into the extras under private keys. onCreate reads them back inside setContent and passes them
 * to UnderstandPricing. UnderstandPricing lays out a close-only top bar, a title, a centred
 * subtitle, three PriceExplanation rows and a closing Note. Only the first row's description is
 * formatted with the two rates.
 */
package com.syvafen.android.presentation.newcarform

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.core.os.bundleOf
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBar
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBarConfiguration
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.raltatia.cobalt.presentation.composable.Note
import com.raltatia.cobalt.presentation.composable.Stack
import com.raltatia.cobalt.presentation.composable.internal.HtmlText
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

class UnderstandPricingActivity : ComponentActivity() {

    companion object {
        /**
         * Both keys are private, so these extras can only be written through create and read back
         * in onCreate.
         */
        private const val KEY_OWNER_TAKE_RATE = "UnderstandPricingActivity.OWNER_TAKE_RATE"
        private const val KEY_SERVICE_FEE_RATE = "UnderstandPricingActivity.SERVICE_FEE_RATE"

        /**
         * The rates are strings that are already formatted, not numbers. They go unchanged into
         * the first row's description as format arguments, so the caller decides how they look on
         * screen.
         */
        fun create(context: Context, ownerTakeRate: String, serviceFeeRate: String): Intent {
            return Intent(
                context,
                UnderstandPricingActivity::class.java
            ).putExtras(
                bundleOf(
                    KEY_OWNER_TAKE_RATE to ownerTakeRate,
                    KEY_SERVICE_FEE_RATE to serviceFeeRate
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            // This read runs inside the setContent lambda, so a missing extra makes error() throw
            // an IllegalStateException during the first composition. Starting the activity without
            // create therefore crashes it. An empty string is still accepted.
            val ownerTakeRate = intent.getStringExtra(KEY_OWNER_TAKE_RATE) ?: error("Owner Take Rate required")
            val serviceFeeRate = intent.getStringExtra(KEY_SERVICE_FEE_RATE) ?: error("Service Fee Rate required")

            // The activity itself is passed down so that the top bar's close action has an
            // activity to act on.
            UnderstandPricing(activity = this, ownerTakeRate = ownerTakeRate, serviceFeeRate = serviceFeeRate)
        }
    }

    @Composable
    private fun UnderstandPricing(activity: UnderstandPricingActivity, ownerTakeRate: String, serviceFeeRate: String) {
        CobaltTheme {
            Surface {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The empty title leaves the bar showing only the close control, set up
                    // through NavigationType.CLOSE with this activity.
                    ExtendedTopAppBar(
                        title = "",
                        configuration = ExtendedTopAppBarConfiguration().navigation(NavigationType.CLOSE, activity)
                    )
                    Text(
                        text = stringResource(id = R.string.rental_price_how_it_works_title),
                        modifier = Modifier
                            .padding(Dimens.Spacing.SIZE_200)
                            .fillMaxWidth(),
                        style = CobaltTheme.typography.titleLarge
                    )
                    Text(
                        text = stringResource(id = R.string.rental_price_how_it_works_subtitle),
                        modifier = Modifier
                            .padding(start = Dimens.Spacing.SIZE_200, top = Dimens.Spacing.SIZE_200, end = Dimens.Spacing.SIZE_200, bottom = Dimens.Spacing.SIZE_100)
                            .fillMaxWidth(),
                        color = CobaltTheme.colors.textAccent,
                        textAlign = TextAlign.Center,
                        style = CobaltTheme.typography.titleMedium
                    )

                    val usp1Title = stringResource(id = R.string.rental_price_how_it_works_usp_1_title)
                    // Argument order matters: ownerTakeRate is the first format argument and
                    // serviceFeeRate the second. They must line up with the placeholders in the
                    // usp_1 description resource, or the values are shown swapped.
                    val usp1Description = stringResource(id = R.string.rental_price_how_it_works_usp_1_description, ownerTakeRate, serviceFeeRate)
                    PriceExplanation(
                        iconRes = R.drawable.ic_pricing_education_equal,
                        title = usp1Title,
                        description = usp1Description
                    )
                    PriceExplanation(
                        iconRes = R.drawable.ic_pricing_education_plus,
                        title = stringResource(id = R.string.rental_price_how_it_works_usp_2_title),
                        description = stringResource(id = R.string.rental_price_how_it_works_usp_2_description)
                    )
                    // This row passes no description, so PriceExplanation draws only the icon and
                    // the title.
                    PriceExplanation(
                        iconRes = R.drawable.ic_pricing_education_plus,
                        title = stringResource(id = R.string.rental_price_how_it_works_usp_3_title)
                    )

                    Note(
                        text = stringResource(id = R.string.rental_price_how_it_works_note)
                    )
                }
            }
        }
    }

    /**
     * Emits an Icon followed by a Stack, with no wrapping container of its own. Both land directly
     * in the caller's Column, which stacks them vertically and centres them horizontally. Despite
     * its name, the modifier parameter is applied only to the HTML description. It does not affect
     * the icon, the title or the item as a whole.
     */
    @Composable
    internal fun PriceExplanation(
        modifier: Modifier = Modifier,
        @DrawableRes iconRes: Int,
        title: String,
        description: String? = null
    ) {
        Icon(painter = painterResource(id = iconRes), contentDescription = null, tint = CobaltTheme.colors.iconAccent)
        Stack(values = PaddingValues(Dimens.Spacing.SIZE_200)) {
            Column(
                modifier = Modifier.padding(Dimens.Spacing.SIZE_200),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = title,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    style = CobaltTheme.typography.titleSmall
                )
                // When description is null, the HTML text is skipped and the title stays alone in
                // its padded column. That is the case for the third row.
                if (description != null) {
                    HtmlText(
                        text = description,
                        modifier = modifier.padding(top = Dimens.Spacing.SIZE_50)
                    )
                }
            }
        }
    }
}
