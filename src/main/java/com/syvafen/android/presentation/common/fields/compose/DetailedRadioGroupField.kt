package com.syvafen.android.presentation.common.fields.compose

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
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

        // Throws NoSuchElementException when there are no choices. The selection follows the
        // field value, falling back to the first choice, and the value is kept in step with it.
        val radioGroupValue = remember(value) {
            mutableStateOf<DetailedRadioGroupValue?>(choices.firstOrNull { it.value == value } ?: choices.first())
        }
        SideEffect { value = radioGroupValue.value?.value }

        DetailedRadioGroup(
            paddingValues = PaddingValues(horizontal = Dimens.Spacing.SIZE_200, vertical = Dimens.Spacing.SIZE_100),
            selectedValue = radioGroupValue.value,
            values = choices
        ) { newValue ->
            radioGroupValue.value = newValue
            // A user pick writes the field value.
            value = radioGroupValue.value?.value
        }
    }
}
