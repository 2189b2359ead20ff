package com.syvafen.android.data.model.common.form

import android.os.Parcelable
import kotlin.reflect.KClass

/**
 * The type-specific part of a field (its "custom_data"). FieldDeserializer picks the class from the
 * field's subtype, else its type: Type names are those of FieldSubtype and FieldType. A stepper
 * without subtype is a price stepper (FormFieldController shows it as one).
 */
abstract class Settings : Parcelable {

    enum class Type(val itemClass: KClass<out Settings>) {
        CHECKBOX(CheckboxSettings::class),
        CHECKBOX_PILLS(CheckboxPillsSettings::class),
        STEPPER(PriceStepperSettings::class),
        PRICE_STEPPER(PriceStepperSettings::class),
        BIG_STEPPER(StepperSettings::class),
        DETAILED_STEPPER(StepperSettings::class),
        SLIDER(SliderSettings::class),
        SLIDER_LABELED(SliderLabeledSettings::class)
    }
}
