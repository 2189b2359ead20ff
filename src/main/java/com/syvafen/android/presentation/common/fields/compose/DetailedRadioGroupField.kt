package com.syvafen.android.presentation.common.fields.compose

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.presentation.common.fields.FieldCompose
import com.raltatia.cobalt.presentation.composable.DetailedRadioGroup
import com.raltatia.cobalt.presentation.composable.DetailedRadioGroupValue
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.theme.Dimens

class DetailedRadioGroupField(val field: Field) : FieldCompose<String>(field.name) {
    /**
     * Compose state, so composables reading it recompose when it changes.
     */
    override var value: String? by mutableStateOf(field.value)

    override fun reset() {
        value = field.value
    }

    @Composable
    override fun Content() {
        /**
         * This field always contains a value and should therefore always have at least one
         * choice; the first choice is pre-selected at the view initialization.
         */
        val choices = field.choices?.map {
            // A choice with a null value or label throws here instead of being skipped.
            DetailedRadioGroupValue(
                value = it.value!!,
                label = it.label!!,
                details = it.details,
                icon = IconConfiguration(iconUrl = it.iconUrl)
            )
        } ?: emptyList()

        // Throws NoSuchElementException when there are no choices. remember keeps this first
        // choice across recompositions, so later changes to the choices do not move the selection.
        val radioGroupValue = remember { mutableStateOf<DetailedRadioGroupValue?>(choices.first()) }

        DetailedRadioGroup(
            paddingValues = PaddingValues(horizontal = Dimens.Spacing.SIZE_200, vertical = Dimens.Spacing.SIZE_100),
            selectedValue = radioGroupValue.value,
            values = choices
        ) { newValue ->
            radioGroupValue.value = newValue
            // Only a user pick writes the field value; the pre-selected first choice alone leaves
            // it as field.value.
            value = radioGroupValue.value?.value
        }
    }
}
