/*
 * Compose form entry that shows the field's title as a section heading and exposes that title as
 * its read-only value. When the title is null nothing is drawn.
 */
package com.syvafen.android.presentation.common.fields

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import com.syvafen.android.data.model.common.form.Field
import com.raltatia.cobalt.presentation.composable.SectionTitle

class SectionField(val field: Field): FieldCompose<String>(field.name) {
    override val value by mutableStateOf(field.title)

    override fun reset() {
        // No reset for this field required
    }

    @Composable
    override fun Content() {
        field.title?.let {
            SectionTitle(
                title = it
            )
        }
    }
}
