/*
 * Wraps a form Field as a one-line outlined text input. Its text lives in Compose state, so typing
 * recomposes Content and updates value.
 */
package com.syvafen.android.presentation.common.fields.compose

import androidx.compose.foundation.layout.fillMaxWidth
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

class TextField(val field: Field) : FieldCompose<String>(
    name = field.name) {
  /**
   * Seeded from field.value. Being state-backed, any write redraws the input.
   */
  override var value: String? by mutableStateOf(field.value)

  /**
   * Empties the text rather than returning to field.value.
   */
  override fun reset() {
    value = ""
  }

  @Composable
  override fun Content() {
    // singleLine with maxLines = 1 keeps the input to one line. Null shows as empty text, and the
    // label appears only when field.label exists.
    OutlinedTextField(modifier = Modifier.fillMaxWidth()
        .padding(horizontal = Dimens.Spacing.SIZE_200, vertical = Dimens.Spacing.SIZE_50),
        value = value.orEmpty(),
        onValueChange = { value = it },
        singleLine = true,
        maxLines = 1,
        label = {
          field.label?.let { Text(text = it) }
        })
  }
}
