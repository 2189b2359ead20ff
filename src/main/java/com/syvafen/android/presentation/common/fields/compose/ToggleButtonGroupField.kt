/*
 * Shows a Field's choices as a toggle button group and keeps value equal to the value of the
 * selected choice. On each composition, Content maps the choices to items, derives the selection
 * from value, and writes that selection back into value. Taps update both the selection and value.
 */
package com.syvafen.android.presentation.common.fields.compose

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.presentation.common.fields.FieldCompose
import com.raltatia.cobalt.presentation.composable.ToggleButtonGroup
import com.raltatia.cobalt.presentation.composable.ToggleButtonGroupItem
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

class ToggleButtonGroupField(val field: Field) : FieldCompose<String>(
    name = field.name) {

  /**
   * Starts as field.value, which may match no choice until Content corrects it.
   */
  override var value: String? by mutableStateOf(field.value)

  /**
   * Unlike the text fields, this restores the initial field.value instead of clearing.
   */
  override fun reset() {
    value = field.value
  }

  @Composable
  override fun Content() {
    // Convert field.choices to ToggleButtonGroupItem
    val toggleButtonGroupChoices = mutableListOf<ToggleButtonGroupItem>()
    // Each choice's details become a sub-label tinted with the theme's success color.
    field.choices?.forEach {
      toggleButtonGroupChoices +=
          ToggleButtonGroupItem(
              value = it.value!!,
              label = it.label!!,
              subLabel = it.details,
              subLabelTint = CobaltTheme.colors.textSuccess)
    }
    // remember keeps the pick in step with value, falling back to the first choice when no choice
    // matches. first() throws if choices is null or empty.
    val selectedButton: MutableState<ToggleButtonGroupItem> =
        remember(value) {
          // Example: with choices "a" and "b" and value null, nothing matches, so "a" is picked.
          mutableStateOf(
              toggleButtonGroupChoices.firstOrNull { it.value == value }
                  ?: toggleButtonGroupChoices.first())
        }
    // Writes the derived pick back. In the example above, value becomes "a", which re-keys
    // remember and this effect. The second run writes the same "a", so the loop stops.
    LaunchedEffect(value) { value = selectedButton.value.value }

    ToggleButtonGroup(
        modifier = Modifier.padding(Dimens.Spacing.SIZE_200),
        selectedToggleButtonGroupItem = selectedButton.value,
        onValueChange = { item ->
          selectedButton.value = item
          value = selectedButton.value.value
        },
        toggleButtonGroupItems = toggleButtonGroupChoices)
  }
}
