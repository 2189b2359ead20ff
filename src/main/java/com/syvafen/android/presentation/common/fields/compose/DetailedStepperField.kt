/*
 * Renders a form stepper field as a single row, with descriptive text on the left and the current
 * value plus minus and plus buttons on the right. DetailedStepperField extends Stepper and builds
 * its layout from the state it reads: value, minusEnabled, plusEnabled, settings and field. Button
 * taps are passed on to onMinusClick and onPlusClick. An optional colored swatch is chosen by
 * mapping the field identifier to a SeasonalityColor.
 */
package com.syvafen.android.presentation.common.fields.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.data.model.newcarform.FieldIdentifier
import com.syvafen.android.presentation.common.fields.Stepper
import com.syvafen.android.presentation.newcarform.SeasonalityColor
import com.raltatia.cobalt.presentation.composable.internal.IconButton
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

class DetailedStepperField(
  field: Field
) : Stepper(field) {

  @Composable
  override fun Content() {
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .padding(Dimens.Spacing.SIZE_200),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.CenterVertically
    ) {
      // Both children get weight 1f, so the text details and the stepper each take half of the
      // row's width after padding.
      Column(
        modifier = Modifier
          .weight(1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
      ) {
        TextDetails()
      }
      Stepper(Modifier.weight(1f))
    }
  }

  /**
   * Inside Content, the call Stepper(Modifier.weight(1f)) resolves to this member function, not to
   * the superclass constructor, which takes a Field.
   */
  @Composable
  private fun Stepper(modifier: Modifier = Modifier) =
    // The row is laid out with the passed modifier.
    Row(
      modifier = modifier,
      horizontalArrangement = Arrangement.End,
      verticalAlignment = Alignment.CenterVertically
    ) {
      // When value is null, no number is shown, but both buttons still render. The "tnum" setting
      // asks for tabular figures, which keeps digits equal width so the buttons do not shift as
      // the value changes.
      value?.let { stepperValue ->
        Text(
          getTextValue(LocalContext.current, stepperValue),
          color = getValueColor(stepperValue),
          style = CobaltTheme.typography.titleMedium.copy(
            fontFeatureSettings = "tnum"
          )
        )
      }
      // The enabled flags decide whether a tap is accepted. The click only forwards to
      // onMinusClick or onPlusClick, which own the value change.
      IconButton(
        modifier = Modifier.padding(start = Dimens.Spacing.SIZE_100),
        enabled = minusEnabled,
        iconResId = R.drawable.ic_cobalt_minus,
        size = Dimens.Spacing.SIZE_500,
        onClick = {
        onMinusClick()
      })
      IconButton(
        modifier = Modifier.padding(start = Dimens.Spacing.SIZE_100),
        enabled = plusEnabled,
        iconResId = R.drawable.ic_cobalt_plus,
        size = Dimens.Spacing.SIZE_500,
        onClick = {
        onPlusClick()
      })
    }

  @Composable
  private fun TextDetails() {
    Row(
      modifier = Modifier.padding(end = Dimens.Spacing.SIZE_100),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.CenterVertically
    ) {
      // The swatch is drawn only when settings.identifier is non-null. It is a small rounded
      // square filled with the mapped seasonality color.
      settings.identifier?.let {
        Box(
          modifier = Modifier
            .padding(end = Dimens.Spacing.SIZE_50)
            .size(Dimens.Spacing.SIZE_150)
            .clip(RoundedCornerShape(Dimens.CORNER_RADIUS_50))
            .background(getSeasonalityColors(it))
        )
      }
      field.title?.let {
        Text(
          text = it,
          color = CobaltTheme.colors.textBase,
          style = CobaltTheme.typography.labelMedium
        )
      }
    }
    // The label is emitted after the Row, so the enclosing Column in Content stacks it beneath the
    // swatch and title line.
    if (field.label != null) {
      field.label?.let {
        Text(
          text = it,
          modifier = Modifier.padding(end = Dimens.Spacing.SIZE_200),
          color = CobaltTheme.colors.textSubdued,
          style = CobaltTheme.typography.bodyMedium
        )
      }
    }
  }

  /**
   * This when has no else branch, so any new FieldIdentifier value needs its own case here before
   * the file compiles.
   */
  private fun getSeasonalityColors(identifier: FieldIdentifier) = when (identifier) {
    FieldIdentifier.LOW -> SeasonalityColor.LOW
    FieldIdentifier.MEDIUM -> SeasonalityColor.MEDIUM
    FieldIdentifier.HIGH -> SeasonalityColor.HIGH
    FieldIdentifier.PEAK -> SeasonalityColor.PEAK
  }

}
