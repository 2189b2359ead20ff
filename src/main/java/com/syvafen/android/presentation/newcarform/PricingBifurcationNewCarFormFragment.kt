/*
 * Shows a new-car-form pricing step where the user picks one of two pricing types, with the screen
 * drawn in Compose inside a fragment. onCreateView hosts PricingBifurcation in a ComposeView. It
 * passes the form's subtitle as the heading, plus an action that logs an analytics event and opens
 * UnderstandSmartPricingActivity. Once the activity is created, the primary and secondary buttons
 * each call moveNext with a different pricing_type value, which starts the loading state and hands
 * the choice to the form activity. The composables lay out a scrollable column with two
 * descriptions, a help row and an info note of three check-marked items.
 */
package com.syvafen.android.presentation.newcarform

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import com.syvafen.android.presentation.newcarform.pricing.smartpricing.UnderstandSmartPricingActivity
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.composable.BasicDescription
import com.raltatia.cobalt.presentation.composable.Basic
import com.raltatia.cobalt.presentation.composable.Stack
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.composable.internal.HtmlText
import com.raltatia.cobalt.presentation.theme.Dimens

class PricingBifurcationNewCarFormFragment : NewCarFormStepFragment() {

  /**
   * No XML layout is inflated; all content is set on a fresh ComposeView built from the fragment's
   * context.
   */
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View = ComposeView(requireContext()).apply {
    setContent {
      CobaltTheme {
        // When form is null the title passed is null, and PricingBifurcation then skips the
        // heading entirely.
        PricingBifurcation(
          form?.subtitle,
          ActionType.ClickableAction.Override {
            sendAnalytics("pricing_bifurcation/hiw/clicked")
            startActivity(
              UnderstandSmartPricingActivity.create(requireContext(), false)
            )
          }
        )
      }
    }
  }

  /**
   * Both button listeners go through moveNext and differ only in the string sent, so adding
   * another choice means adding another listener with its own value.
   */
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    actionButton.setOnClickListener {
      moveNext("smart_pricing")
    }
    secondaryActionButton.setOnClickListener {
      moveNext("variable_pricing")
    }
  }

  /**
   * onLoadStart runs before the form activity is called so the step is already loading while the
   * choice is handled; if formActivity is null only the loading call happens. Example: tapping
   * actionButton sends the current formStep with the map pricing_type to smart_pricing.
   */
  private fun moveNext(selected: String) {
    onLoadStart()
    formActivity?.moveNext(
      formStep, mapOf("pricing_type" to selected)
    )
  }

  companion object {
  }
}

/**
 * Holds no state of its own: apart from the title, all text and icons come from string and
 * drawable resources, and onClick is handed unchanged to the Basic row.
 */
@Composable
fun PricingBifurcation(title: String?, onClick: ActionType) {
    // verticalScroll lets the whole column scroll when its content is taller than the screen.
    Column(
        modifier =
            Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (title != null) {
            Text(
                text = title,
                modifier = Modifier.padding(Dimens.Spacing.SIZE_200),
                style = CobaltTheme.typography.titleLarge,
            )
        }

        BasicDescription(
            paddingValues = PaddingValues(Dimens.Spacing.SIZE_200, Dimens.Spacing.SIZE_150),
            title = stringResource(R.string.smart_pricing_bifurcation_usp_1_title),
            subtitle = stringResource(R.string.smart_pricing_bifurcation_usp_1_description),
            icon = IconConfiguration(iconResId = R.drawable.ic_cobalt_graph_up),
        )

        BasicDescription(
            paddingValues = PaddingValues(Dimens.Spacing.SIZE_200, Dimens.Spacing.SIZE_150),
            title = stringResource(R.string.smart_pricing_bifurcation_usp_2_title),
            subtitle = stringResource(R.string.smart_pricing_bifurcation_usp_2_description),
            icon = IconConfiguration(iconResId = R.drawable.ic_cobalt_clock),
        )

        // Stack puts SIZE_200 padding on all sides of the single clickable help row.
        Stack(values = PaddingValues(Dimens.Spacing.SIZE_200)) {
            Basic(
                title = stringResource(R.string.smart_pricing_bifurcation_know_more_button),
                icon = IconConfiguration(iconResId = R.drawable.ic_cobalt_question_circle),
                defaultTitleTextStyle = CobaltTheme.typography.labelMedium,
                onClick = onClick,
            )
        }

        CustomNote()
    }
}

/**
 * Modifier order matters here: the first padding leaves a margin outside the rounded shape, clip
 * and background then paint the info-coloured area, and the second padding insets the content
 * inside it.
 */
@Composable
private fun CustomNote(
    modifier: Modifier = Modifier,
) {
    Box(
        modifier =
            modifier
                .padding(
                    start = Dimens.Spacing.SIZE_200,
                    end = Dimens.Spacing.SIZE_200,
                    bottom = Dimens.Spacing.SIZE_200,
                )
                .clip(RoundedCornerShape(size = Dimens.CORNER_RADIUS_150))
                .background(CobaltTheme.colors.backgroundInfo)
                .padding(Dimens.Spacing.SIZE_200)
                .fillMaxWidth(),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(id = R.string.smart_pricing_bifurcation_note_title),
                modifier = Modifier.padding(bottom = Dimens.Spacing.SIZE_50),
                color = CobaltTheme.colors.textInfo,
                style = CobaltTheme.typography.labelMedium,
            )

            // This call resolves to the three-argument overload below rather than recursing,
            // because the argument types differ; all three items share the check icon and info
            // tint.
            CustomNote(
                stringResource(id = R.string.smart_pricing_bifurcation_note_item_1),
                R.drawable.ic_cobalt_check,
                CobaltTheme.colors.iconInfo,
            )

            CustomNote(
                stringResource(id = R.string.smart_pricing_bifurcation_note_item_2),
                R.drawable.ic_cobalt_check,
                CobaltTheme.colors.iconInfo,
            )

            CustomNote(
                stringResource(id = R.string.smart_pricing_bifurcation_note_item_3),
                R.drawable.ic_cobalt_check,
                CobaltTheme.colors.iconInfo,
            )
        }
    }
}

/**
 * Draws one note line as an icon followed by text, centred vertically in a row; contentDescription
 * is null, so accessibility services skip the icon and read only the text.
 */
@Composable
private fun CustomNote(
    text: String,
    iconResId: Int,
    iconTint: Color,
) {
    Row(
        modifier =
            Modifier
                .padding(vertical = Dimens.Spacing.SIZE_50),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(id = iconResId),
            contentDescription = null,
            modifier = Modifier.padding(end = Dimens.Spacing.SIZE_100).size(Dimens.Grid.SIZE_100),
            tint = iconTint,
        )

        HtmlText(
            text = text,
            color = CobaltTheme.colors.textInfo,
            style = CobaltTheme.typography.bodyMedium,
        )
    }
}
