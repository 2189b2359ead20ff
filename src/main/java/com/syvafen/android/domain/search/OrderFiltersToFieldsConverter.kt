package com.syvafen.android.domain.search

import android.content.Context
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.Choice
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.data.model.common.form.FieldType
import com.syvafen.android.data.model.common.form.Form
import com.syvafen.android.data.model.common.form.SliderSettings
import com.syvafen.android.data.model.form.FormStep
import com.syvafen.android.data.model.order.OrderFilter
import com.raltatia.cobalt.model.Action
import java.util.Optional

/**
 * Turns the search's filters (as the picks response describes them) into a form the filter
 * screens show, and the values that form gives back into the query fields of the picks request.
 */
object OrderFiltersToFieldsConverter {

    /** Suffix of the section title fields heading each filter in the full filters form. */
    const val SECTION_TITLE_SUFFIX = "_section_title"

    /**
     * One field per filter. In a bottom sheet (one filter) the form is titled with the filter's
     * header; in the full form each filter is headed by a section title field.
     */
    @JvmStatic
    @JvmOverloads
    fun convert(context: Context, filters: ArrayList<OrderFilter>, isBottomSheet: Boolean = true): FormStep {
        val fields = ArrayList<Field>()
        filters.forEach { filter ->
            if (!isBottomSheet && filter.localizedHeader != null) {
                fields.add(
                    Field(
                        name = filter.identifier + SECTION_TITLE_SUFFIX,
                        type = FieldType.SECTION,
                        label = filter.localizedHeader,
                        title = filter.localizedHeader
                    )
                )
            }
            fields.add(toField(filter, isBottomSheet))
        }
        val title = if (isBottomSheet) filters.singleOrNull()?.localizedHeader else context.getString(R.string.filters_index_title)
        return FormStep(
            form = Form(
                title = title,
                action = Action(title = context.getString(R.string.filters_apply)),
                secondaryAction = Action(title = context.getString(R.string.filters_reset)),
                fields = fields
            )
        )
    }

    private fun toField(filter: OrderFilter, isBottomSheet: Boolean): Field {
        val value = when (filter.type) {
            FieldType.SLIDER, FieldType.STEPPER -> filter.value
            FieldType.CHECKBOX_PILLS -> null
            else -> filter.values?.firstOrNull { it.selected }?.value ?: filter.value
        }
        val field = Field(
            name = filter.identifier,
            type = filter.type,
            subtype = filter.subtype,
            value = value,
            label = if (isBottomSheet) null else filter.localizedSubheader ?: filter.localizedHeader,
            hint = filter.localizedSubheader,
            choices = filter.values?.map {
                Choice(
                    label = it.localizedLabel,
                    value = it.value,
                    selected = it.selected,
                    iconUrl = it.iconUrl,
                    details = it.localizedDescription
                )
            }
        )
        if (filter.type == FieldType.SLIDER) {
            val meta = filter.meta
            val max = meta?.maxValue?.toDouble() ?: 0.0
            field.settings = SliderSettings(
                defaultValue = filter.value?.toDoubleOrNull() ?: max,
                minimumValue = meta?.minValue?.toDouble() ?: 0.0,
                maximumValue = max,
                stepValue = meta?.step?.toDouble() ?: 1.0,
                isoCurrency = meta?.currency,
                priceFormatLocale = meta?.priceFormatLocale
            )
        }
        return field
    }

    /**
     * The query fields of the picks request (the older API's form) for the values the user set:
     * a checkbox pills filter goes as "identifier[]" with its values joined by commas, a slider
     * at its maximum means no limit and is left out, a toggle switched off is left out, an empty
     * value is left out, section titles are not values. A key no filter describes goes as it is.
     */
    @JvmStatic
    fun convertFormValuesForLegacyAPI(
        orderRequestFilters: Map<String, Any?>,
        filters: List<OrderFilter>
    ): Optional<Map<String, String>> {
        val fields = LinkedHashMap<String, String>()
        orderRequestFilters.forEach { (key, value) ->
            if (value == null || key.contains(SECTION_TITLE_SUFFIX)) return@forEach
            val filter = filters.firstOrNull { it.identifier == key }
            when {
                filter?.type == FieldType.CHECKBOX_PILLS || value is Collection<*> -> {
                    val values = (value as? Collection<*>)?.mapNotNull { it?.toString() } ?: listOf(value.toString())
                    if (values.isNotEmpty()) fields["$key[]"] = values.joinToString(",")
                }
                filter?.type == FieldType.SLIDER -> {
                    val number = (value as? Number)?.toDouble() ?: value.toString().toDoubleOrNull()
                    val max = filter.meta?.maxValue?.toDouble()
                    if (number != null && number != max) fields[key] = formatNumber(number)
                }
                filter?.type == FieldType.TOGGLE -> if (value.toString().toBoolean()) fields[key] = value.toString()
                else -> {
                    val text = if (value is Number) formatNumber(value.toDouble()) else value.toString()
                    if (text.isNotEmpty()) fields[key] = text
                }
            }
        }
        return Optional.of(fields)
    }

    private fun formatNumber(number: Double): String =
        if (number % 1.0 == 0.0) number.toLong().toString() else number.toString()
}
