package com.syvafen.android.presentation.common.fields

/**
 * The fields of one Compose form (built once by Form) and the values they hold.
 */
class FormState {

    var fields: List<FieldCompose<*>> = emptyList()

    /**
     * The submitted values: each field's current value under its name. Section titles and fields
     * without a value are left out.
     */
    val data: Map<String, Any>
        get() = buildMap {
            fields.filter { it !is SectionField }.forEach { field ->
                field.value?.let { put(field.name, it) }
            }
        }
}
