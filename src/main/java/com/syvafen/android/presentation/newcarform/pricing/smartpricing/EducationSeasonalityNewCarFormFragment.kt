/*
 * Shows an explanatory pricing step about seasonal price tiers. The fragment reads the step's
 * seasonality settings, chooses which season tags apply, and passes them with the form's subtitle
 * and description to a scrolling Compose screen. That screen shows the title, the description, a
 * wrapping row of coloured tags, a calendar for the car type and registration country, and a
 * closing note. SeasonalityTag turns each identifier into a label and colour, and uses week and
 * weekend labels for utility vehicles.
 */
package com.syvafen.android.presentation.newcarform.pricing.smartpricing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.newcarform.FieldIdentifier
import com.syvafen.android.data.model.newcarform.PricingEducationSeasonalitySettings
import com.syvafen.android.presentation.newcarform.NewCarFormStepFragment
import com.syvafen.android.presentation.newcarform.SeasonalityColor
import com.syvafen.android.presentation.newcarform.pricing.composable.SeasonalityCalendar
import com.raltatia.cobalt.presentation.composable.Note
import com.raltatia.cobalt.presentation.composable.Tag
import com.raltatia.cobalt.presentation.composable.TextView
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Colors
import com.raltatia.cobalt.presentation.theme.Dimens

class EducationSeasonalityNewCarFormFragment : NewCarFormStepFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The fragment returns a ComposeView as its root view, so the whole step is drawn by the
        // Compose content below instead of an inflated layout.
        return ComposeView(requireContext()).apply {
            setContent {
                CobaltTheme {
                    // This relies on formStep having settings of type
                    // PricingEducationSeasonalitySettings. If formStep is null or holds other
                    // settings, the cast in stepSettings throws.
                    val settings = stepSettings
                    val carType = settings.carType
                    // Utility vehicles only get two tags; DE and GB have no peak season
                    val seasons = if (carType == "utility") {
                        listOf(FieldIdentifier.LOW, FieldIdentifier.HIGH)
                    } else if (settings.registrationCountry == "DE" || settings.registrationCountry == "GB") {
                        listOf(FieldIdentifier.LOW, FieldIdentifier.MEDIUM, FieldIdentifier.HIGH)
                    } else {
                        listOf(
                            FieldIdentifier.LOW,
                            FieldIdentifier.MEDIUM,
                            FieldIdentifier.HIGH,
                            FieldIdentifier.PEAK
                        )
                    }
                    // The double-bang makes a missing form a crash rather than an empty screen. A
                    // step without a form cannot be shown.
                    val form = formStep?.form!!
                    EducationSeasonality(
                        title = form.subtitle,
                        description = form.description,
                        seasonalityTags = seasons,
                        carType = carType,
                        registrationCountry = settings.registrationCountry
                    )
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the fragment becomes visible again, so the flow origin is set to
        // "seasonality" on every return, not only the first time.
        setPricingFlowOrigin("seasonality")
    }

    /**
     * The getter casts on every access and caches nothing, so it always reflects the current
     * formStep.
     */
    private val stepSettings: PricingEducationSeasonalitySettings
        get() = formStep?.settings as PricingEducationSeasonalitySettings
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun EducationSeasonality(
    title: String?,
    description: String?,
    seasonalityTags: List<FieldIdentifier>,
    carType: String?,
    registrationCountry: String?
) {
    // The entire column scrolls as one unit, so the calendar and the note stay reachable on short
    // screens.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A null title or description is skipped completely, leaving no empty padded slot.
        title?.let {
            Text(
                text = title,
                style = CobaltTheme.typography.titleLarge,
                modifier = Modifier.padding(Dimens.Spacing.SIZE_200)
            )
        }
        description?.let {
            TextView(
                text = description,
                paddingValues = PaddingValues(
                    horizontal = Dimens.Spacing.SIZE_200,
                    vertical = Dimens.Spacing.SIZE_100
                )
            )
        }
        // With maxItemsInEachRow set to Int.MAX_VALUE, rows break only when space runs out. The
        // heading text is the first flow item, so it wraps together with the tags.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_50),
            verticalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_50),
            maxItemsInEachRow = Int.MAX_VALUE,
            modifier = Modifier.padding(
                horizontal = Dimens.Spacing.SIZE_200,
                vertical = Dimens.Spacing.SIZE_50
            )
        ) {
            Text(
                text = stringResource(R.string.pricing_seasonality_tag_list_title),
                style = CobaltTheme.typography.bodyMedium
            )
            // The utility flag is derived again from carType with the same "utility" test used to
            // pick the tag list. The labels and the tag count therefore stay consistent.
            seasonalityTags.forEach { SeasonalityTag(it, carType == "utility") }
        }
        SeasonalityCalendar(
            carType = carType.orEmpty(),
            registrationCountry = registrationCountry.orEmpty()
        )
        Note(
            text = stringResource(R.string.pricing_seasonality_note)
        )
    }
}

@Composable
private fun SeasonalityTag(
    seasonalityType: FieldIdentifier,
    utility: Boolean,
) {
    // Any other FieldIdentifier renders nothing, so unexpected entries in the list are dropped
    // silently.
    when (seasonalityType) {
        // For utility vehicles, LOW keeps its LOW colour but shows the week label.
        FieldIdentifier.LOW -> Tag(
            text = stringResource(
                if (utility) R.string.pricing_seasonality_tag_week
                else R.string.pricing_seasonality_tag_low
            ), textColor = Colors.navy700, backgroundColor = SeasonalityColor.LOW
        )
        FieldIdentifier.MEDIUM -> Tag(
            text = stringResource(R.string.pricing_seasonality_tag_medium),
            textColor = Colors.navy700,
            backgroundColor = SeasonalityColor.MEDIUM
        )
        // For utility vehicles, HIGH shows the weekend label. HIGH and PEAK use white text because
        // their backgrounds differ from the navy-text tiers.
        FieldIdentifier.HIGH -> Tag(
            text = stringResource(
                if (utility) R.string.pricing_seasonality_tag_weekend
                else R.string.pricing_seasonality_tag_high
            ), textColor = Colors.white, backgroundColor = SeasonalityColor.HIGH
        )
        FieldIdentifier.PEAK -> Tag(
            text = stringResource(R.string.pricing_seasonality_tag_peak),
            textColor = Colors.white,
            backgroundColor = SeasonalityColor.PEAK
        )
        else -> {}
    }
}
