/*
 * Renders form field descriptions as a vertical Compose column. On first composition with an empty
 * state, each Field is turned into a FieldCompose object, with sections flattened into a header
 * followed by their children. The result is cached in the FormState, so later recompositions reuse
 * the same objects and draw them in order, with optional dividers between them.
 */
package com.syvafen.android.presentation.common.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.data.model.common.form.FieldSubtype
import com.syvafen.android.data.model.common.form.FieldType
import com.syvafen.android.presentation.common.fields.FieldCompose
import com.syvafen.android.presentation.common.fields.FormState
import com.syvafen.android.presentation.common.fields.SectionField
import com.syvafen.android.presentation.common.fields.compose.BigStepperField
import com.syvafen.android.presentation.common.fields.compose.DetailedRadioGroupField
import com.syvafen.android.presentation.common.fields.compose.DetailedStepperField
import com.syvafen.android.presentation.common.fields.compose.TextAreaField
import com.syvafen.android.presentation.common.fields.compose.TextField
import com.syvafen.android.presentation.common.fields.compose.ToggleButtonGroupField
import com.raltatia.cobalt.presentation.composable.DefaultDivider
import com.raltatia.timber.Timber

@Composable
fun Form(state: FormState, fields: List<Field>, showDivider: Boolean = false) {
    // Building only happens while the state holds no fields; after that, a changed fields argument
    // is ignored until state.fields is cleared.
    if (state.fields.isEmpty()) {
        val list = arrayListOf<FieldCompose<*>>()
        fields.forEach { field ->
            when (field.type) {
                // Sections are flattened one level: the header comes first, then its children, and
                // a nested SECTION child reaches buildField, which only logs it.
                FieldType.SECTION -> {
                    list.add(SectionField(field))
                    field.fields?.forEach { section ->
                        list.buildField(section)
                    }
                }
                else -> list.buildField(field)
            }
        }
        state.fields = list
    }

    Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
    ) {
        state.fields.forEachIndexed { index, fieldCompose ->
            fieldCompose.Content()
            // Dividers sit only between items; with three fields, indices 0 and 1 get one and
            // index 2 does not.
            if (index != state.fields.size - 1 && showDivider) {
                DefaultDivider()
            }
        }
    }
}

/**
 * Picks the composable by type and, for RADIO and STEPPER, by subtype; unknown combinations are
 * logged and skipped, so they produce no UI.
 */
private fun ArrayList<FieldCompose<*>>.buildField(field: Field) {
    when (field.type) {
        FieldType.TEXT -> add(TextField(field))
        FieldType.TEXT_AREA -> add(TextAreaField(field))
        FieldType.RADIO -> when (field.subtype) {
            FieldSubtype.DETAILED_RADIO -> add(DetailedRadioGroupField(field))
            FieldSubtype.TOGGLE_RADIO -> add(ToggleButtonGroupField(field))
            else -> Timber.w("Unknown field subtype: ${field.subtype}")
        }
        FieldType.STEPPER -> when (field.subtype) {
            FieldSubtype.BIG_STEPPER -> add(BigStepperField(field))
            FieldSubtype.DETAILED_STEPPER -> add(DetailedStepperField(field))
            else -> Timber.w("Unknown field subtype: ${field.subtype}")
        }
        else -> Timber.w("Unknown field type: ${field.type}")
    }
}
