/*
 * Wraps a form Field as a multi-line outlined text input. The text is held in Compose state, so
 * each edit recomposes Content and can be read back through value.
 */
package com.syvafen.android.presentation.common.fields.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.presentation.common.fields.FieldCompose
import com.raltatia.cobalt.presentation.theme.Dimens

class TextAreaField(val field: Field) : FieldCompose<String>(name = field.name) {
  /**
   * Starts from field.value. Writes from onValueChange or reset redraw the input.
   */
  override var value: String? by mutableStateOf(field.value)

  /**
   * Clears to an empty string instead of restoring field.value.
   */
  override fun reset() {
    value = ""
  }

  @Composable
  override fun Content() {
    // A null value shows as empty, and a label is drawn only when field.label is non-null.
    // heightIn sets only a minimum, so the box can grow with its text.
    OutlinedTextField(
        modifier = Modifier.fillMaxWidth()
            .padding(Dimens.Spacing.SIZE_200)
            .heightIn(min = Dimens.Grid.SIZE_800),
        value = value.orEmpty(),
        onValueChange = { value = it },
        label = {
          field.label?.let { Text(text = it) }
        })
  }
}
