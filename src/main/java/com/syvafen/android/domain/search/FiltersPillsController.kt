/*
 * Builds a row of filter chips inside the given ChipGroup and keeps their text and checked look in
 * step with a map of chosen filter values. bindFilterPills adds one chip for each filter whose
 * displayVariant is "pill" and tags it with the filter identifier. It then appends a trailing chip
 * that counts the chosen non-pill filters, and stores the filter list that click listeners later
 * search by tag. The update and result methods find chips by that tag and restyle them, so
 * bindFilterPills has to run first. Taps go out through FiltersPillsInterface, and the companion
 * object derives the row's visibility from the bottom sheet state and the view modes.
 */
package com.syvafen.android.domain.search

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.FieldType
import com.syvafen.android.data.model.order.OrderFilter
import com.syvafen.android.domain.search.state.ListViewMode
import com.syvafen.android.domain.search.state.MapViewMode
import com.syvafen.android.domain.search.state.ViewMode
import com.syvafen.android.presentation.common.fields.SliderFieldView
import com.syvafen.android.presentation.search.FiltersFormActivity
import com.raltatia.cobalt.presentation.view.ChipGroupItemView
import com.raltatia.timber.Timber
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

class FiltersPillsController(
    private val fragment: Fragment,
    private val filterPillsInterface: FiltersPillsInterface,
    private val filtersGroup: ChipGroup
) {
    /**
     * Null until bindFilterPills runs; the chip listeners read this field when tapped, so they
     * always search the most recently bound list.
     */
    private var orderFilters: List<OrderFilter>? = null

    /**
     * Clearing the group first means a rebind replaces every chip rather than adding duplicates;
     * the request map is used only for the trailing count, while pill chips start from each
     * filter's own selected values.
     */
    fun bindFilterPills(orderFilters: List<OrderFilter>, orderRequestFilters: HashMap<String, Any>) {
        this.orderFilters = orderFilters
        filtersGroup.removeAllViews()
        orderFilters.filter { it.displayVariant == "pill" }.forEach {
            filtersGroup.addView(buildFilterPill(it))
        }
        // Must be added before the count is bound, because bindMoreFiltersPillCount looks this
        // chip up by id and casts the result to Chip, which throws if it is missing.
        filtersGroup.addView(addMoreFiltersPill(filtersGroup))
        bindMoreFiltersPillCount(orderFilters, orderRequestFilters)
    }

    fun onActivityResultFiltersPillsBottomSheet(
        intentData: Bundle?,
        orderRequestFilters: HashMap<String, Any>?,
        orderFilters: List<OrderFilter>
    ): HashMap<String, Any> {
        // A non-null map is the caller's own object, so it is changed in place and then returned;
        // a null map is replaced by a new empty one.
        var mutableFilters = orderRequestFilters ?: HashMap()
        // A null bundle throws here, and keys containing "_section_title" are dropped.
        val filters = FiltersFormActivity.getResultFilter(intentData!!)
            .filter { !it.key.contains("_section_title") }
            .toMutableMap()
        // Each returned entry overwrites its key, while keys absent from the result keep their old
        // values. A chip is restyled only when both a matching filter and a chip tagged with that
        // key exist.
        filters.forEach {
            mutableFilters[it.key] = it.value
            findOrderFilter(orderFilters, it.key)?.let { orderFilter ->
                updateFilterPillState(
                    it.key,
                    orderFilter,
                    it
                )
            }
        }
        bindMoreFiltersPillCount(orderFilters, mutableFilters)

        return mutableFilters
    }

    /**
     * A null map does nothing. Only pill chips are restyled here; the trailing count is not
     * recomputed.
     */
    fun updateFiltersPills(orderFilters: List<OrderFilter>, orderRequestFilters: HashMap<String, Any>?) {
        orderRequestFilters?.toMutableMap()?.filter { !it.key.contains("_section_title") }?.forEach {
            findOrderFilter(orderFilters, it.key)?.let { orderFilter ->
                updateFilterPillState(
                    it.key,
                    orderFilter,
                    it
                )
            }
        }
    }

    /**
     * Checking stores the string "true" under the identifier, and unchecking removes the key. The
     * same map is changed and returned.
     */
    fun onToggleFilterChangeListener(orderFilter: OrderFilter, isChecked: Boolean, orderRequestFilters: HashMap<String, Any>): HashMap<String, Any> {
        if (isChecked) {
            orderRequestFilters[orderFilter.identifier] = isChecked.toString()
        } else {
            orderRequestFilters.remove(orderFilter.identifier)
        }
        return orderRequestFilters
    }

    /**
     * Returns the first filter with this identifier, or null when the list is null or nothing
     * matches.
     */
    private fun findOrderFilter(orderFilters: List<OrderFilter>?, identifier: String) = orderFilters?.find { it.identifier == identifier }

    private fun buildFilterPill(orderFilter: OrderFilter): Chip {
        // Every pill gets the same id, so later lookups go by the tag, which holds the identifier.
        val pill = fragment.layoutInflater.inflate(getLayout(orderFilter.type), filtersGroup, false) as Chip
        pill.id = R.id.filter_pill
        pill.text = orderFilter.localizedHeader
        pill.tag = orderFilter.identifier

        // Toggle chips stay checkable and report changes themselves. Every other type becomes a
        // non-checkable chip that opens a sheet, with its first state taken from the filter's own
        // selected values because no map entry is passed.
        when (orderFilter.type) {
            FieldType.TOGGLE -> {
                bindToggleFilterPill(pill, orderFilter)
            }
            else -> {
                bindDefaultFilterPill(pill)
                bindFilterPillState(pill, orderFilter, null)
            }
        }

        return pill
    }

    private fun bindToggleFilterPill(pill: Chip, orderFilter: OrderFilter) {
        // A null values list throws IllegalStateException, and an empty list makes first() throw.
        // The label on the next line reads the same first element.
        val toggleValue = orderFilter.values?.first() ?: throw IllegalStateException("No toggle value")
        ChipGroupItemView.loadDrawable(pill, toggleValue.iconUrl)
        pill.text = orderFilter.values[0].localizedLabel
        pill.isChecked = toggleValue.selected
        pill.setOnCheckedChangeListener { buttonView, isChecked ->
            findOrderFilter(orderFilters, buttonView.tag as String)?.let { orderFilter ->
                filterPillsInterface.onToggleFilterChangeListener(orderFilter, isChecked)
                // Only the first change is reported
                buttonView.setOnCheckedChangeListener { _, _ ->  }
            }
        }
    }

    private fun bindDefaultFilterPill(pill: Chip) {
        // Taps therefore never flip the checked look; that changes only through
        // setFilterPillChecked. The close icon is routed to the same click handler.
        pill.isCheckable = false
        pill.setOnCloseIconClickListener { pill.callOnClick() }
        pill.setOnClickListener {
            findOrderFilter(orderFilters, it.tag as String)?.let { orderFilter -> filterPillsInterface.onFilterPillBottomSheetClick(orderFilter) }
        }
    }

    /**
     * Nothing happens when no view carries this tag or the tagged view is not a Chip.
     */
    private fun updateFilterPillState(filterIdentifier: String, orderFilter: OrderFilter, selectedFilter: Map.Entry<String, Any>?) {
        (filtersGroup.findViewWithTag<View>(filterIdentifier) as? Chip)?.let {
            bindFilterPillState(it, orderFilter, selectedFilter)
        }
    }

    private fun bindFilterPillState(pill: Chip, orderFilter: OrderFilter, selectedFilter: Map.Entry<String, Any>?) {
        // Only radio, slider and checkbox-pill filters change the chip; any other type just logs a
        // warning and leaves the chip as it is.
        when (orderFilter.type) {
            FieldType.RADIO -> bindFilterPillRadio(pill, orderFilter, selectedFilter)
            FieldType.SLIDER -> bindFilterPillSlider(pill, orderFilter, selectedFilter)
            FieldType.CHECKBOX_PILLS -> bindFilterPillCheckboxPills(pill, orderFilter, selectedFilter)
            else -> Timber.w("Unsupported filters as chip ${orderFilter.type}")
        }
    }

    /**
     * The count comes from the list in the map entry when there is one, otherwise from the values
     * flagged selected. For example, an entry holding ["a","b"] gives 2, and the chip reads
     * "Header (2)".
     */
    private fun bindFilterPillCheckboxPills(pill: Chip, orderFilter: OrderFilter, selectedFilter: Map.Entry<String, Any>?) {
        val value = (selectedFilter?.value as ArrayList<*>?)?.count()
            ?: orderFilter.values?.count { it.selected }

        if (value == 0) {
            pill.text = orderFilter.localizedHeader
            pill.chipIcon = null
            setFilterPillChecked(pill, false)
        } else if (value == 1) {
            // With exactly one choice, the chip shows that value's label and icon. The chosen
            // string has to match one of the filter's values, since first with a predicate throws
            // when nothing matches.
            val item = if (selectedFilter?.value is ArrayList<*>) {
                val stringSelected = (selectedFilter.value as ArrayList<*>).first() as? String
                orderFilter.values?.first { it.value == stringSelected }
            } else {
                orderFilter.values?.first { it.selected }
            }

            pill.text = item?.localizedLabel
            ChipGroupItemView.loadDrawable(pill, item?.iconUrl)
            setFilterPillChecked(pill, true)
        } else {
            pill.text = "${orderFilter.localizedHeader} ($value)"
            pill.chipIcon = null
            setFilterPillChecked(pill, true)
        }
    }

    private fun bindFilterPillSlider(pill: Chip, orderFilter: OrderFilter, selectedFilter: Map.Entry<String, Any>?) {
        // The map value is used only when it is a Double, so an Int entry falls back to the
        // filter's own value. With a maximum of 500, a value of 500.0 shows the plain header
        // unchecked, while 200.0 shows the formatted amount in the filters_price_or_less string.
        val value = selectedFilter?.value as? Double ?: orderFilter.value?.toDouble()
        if (value == null || value == orderFilter.meta?.maxValue?.toDouble()) {
            pill.text = orderFilter.localizedHeader
            setFilterPillChecked(pill, false)
        } else {
            pill.text = fragment.getString(
                R.string.filters_price_or_less,
                SliderFieldView.getValueFormatted(orderFilter.meta?.currency, orderFilter.meta?.priceFormatLocale, fragment.resources, value)
            )
            setFilterPillChecked(pill, true)
        }
    }

    private fun bindFilterPillRadio(pill: Chip, orderFilter: OrderFilter, selectedFilter: Map.Entry<String, Any>?) {
        // With no map entry the value flagged selected wins; otherwise the value equal to the
        // entry's value is chosen.
        val radioValue = orderFilter.values?.firstOrNull {
            if (selectedFilter == null) it.selected else selectedFilter.value == it.value
        }

        if (radioValue == null) {
            pill.text = orderFilter.localizedHeader
            setFilterPillChecked(pill, false)
            pill.chipIcon = null
        } else {
            pill.text = radioValue.localizedLabel
            // iconName is passed as a resource id. When it is null, "meet_owner" gets the
            // meet-owner drawable and every other value gets the connect-car drawable.
            pill.setChipIconResource(radioValue.iconName ?: if (radioValue.value == "meet_owner") R.drawable.ic_cobalt_meet_owner else R.drawable.ic_cobalt_connect_car)
            ProgramFilterSpecialBehavior.maybeApplySpecialUberTint(pill, radioValue)
            setFilterPillChecked(pill, true)
        }
    }

    private fun bindMoreFiltersPillCount(orderFilters: List<OrderFilter>, orderRequestFilters: HashMap<String, Any>) {
        val pill = filtersGroup.findViewById<View>(R.id.filter_pill_more) as Chip
        // Counts non-pill filters whose key appears in the converted form values; checkbox-pill
        // filters are looked up with a "[]" suffix. For example, chosen "seats" and "features[]"
        // give 2, and the chip reads "title (2)".
        val formValues = OrderFiltersToFieldsConverter.convertFormValuesForLegacyAPI(orderRequestFilters, orderFilters)
        // Don't count "only_responsive_explicit_choice"
        var fieldsCount = orderFilters.filter { it.displayVariant != "pill" && it.identifier != "only_responsive_explicit_choice" }.count {
            formValues.get().containsKey(if (it.type == FieldType.CHECKBOX_PILLS) "${it.identifier}[]" else it.identifier)
        }
        val message = fragment.getString(R.string.filters_index_title)
        if (fieldsCount == 0) {
            pill.text = message
            setFilterPillChecked(pill, false)
        } else {
            pill.text = "$message ($fieldsCount)"
            setFilterPillChecked(pill, true)
        }
    }

    // The chip has to be checkable while its checked state is changed
    private fun setFilterPillChecked(pill: Chip, checked: Boolean) {
        // The chip is left non-checkable afterwards, so user taps cannot change the state that was
        // just set.
        pill.isCheckable = true
        pill.isChecked = checked
        pill.isCheckable = false
    }

    private fun addMoreFiltersPill(filtersGroup: ChipGroup): Chip {
        // The id filter_pill_more is what bindMoreFiltersPillCount uses to find this chip again.
        // Its close icon is forwarded to the same click handler.
        val pill = fragment.layoutInflater.inflate(R.layout.layout_pill_elevated, filtersGroup, false) as Chip
        pill.text = fragment.getString(R.string.filters_index_title)
        pill.id = R.id.filter_pill_more
        pill.isCheckable = false
        pill.setOnCloseIconClickListener { pill.callOnClick() }
        pill.setChipIconResource(R.drawable.ic_cobalt_slider)
        pill.setOnClickListener {
            filterPillsInterface.onMoreFiltersClick()
        }
        return pill
    }

    /**
     * Slider, radio, checkbox-pill, stepper and list filters use the select layout; toggle and
     * every other type use the plain elevated layout.
     */
    private fun getLayout(type: FieldType) = when (type) {
        FieldType.SLIDER,
        FieldType.RADIO,
        FieldType.CHECKBOX_PILLS,
        FieldType.STEPPER,
        FieldType.LIST -> R.layout.layout_pill_select_elevated
        else -> R.layout.layout_pill_elevated
    }

    /**
     * Receives the trailing chip's tap, a toggle chip's new checked state, and taps on non-toggle
     * pills.
     */
    interface FiltersPillsInterface {
        fun onMoreFiltersClick()
        fun onToggleFilterChangeListener(orderFilter: OrderFilter, isChecked: Boolean)
        fun onFilterPillBottomSheetClick(orderFilter: OrderFilter)
    }

    companion object {
        /**
         * Returns a View visibility constant, or null while the home sheet is settling or
         * dragging.
         */
        fun getVisibility(viewsStates: ViewsStates): Int? =
            when {
                // A settling or dragging home page gives null before the view mode is looked at.
                viewsStates.homePageState == BottomSheetBehavior.STATE_SETTLING -> null
                viewsStates.homePageState == BottomSheetBehavior.STATE_DRAGGING -> null
                else -> when (viewsStates.viewMode) {
                    // In list mode only the header state counts: a hidden header gives GONE and a
                    // shown one gives VISIBLE.
                    ViewMode.LIST -> when (viewsStates.listViewMode) {
                        ListViewMode.HEADER_HIDDEN -> View.GONE
                        ListViewMode.HEADER_SHOWN -> View.VISIBLE
                    }
                    ViewMode.MAP -> when {
                        // In map mode, a half expanded or expanded home page takes precedence over the mini
                        // preview state.
                        viewsStates.homePageState == BottomSheetBehavior.STATE_HALF_EXPANDED -> View.VISIBLE
                        viewsStates.homePageState == BottomSheetBehavior.STATE_EXPANDED -> View.GONE
                        else -> when (viewsStates.mapViewMode) {
                            // For example, in map mode with a collapsed home sheet, a shown mini
                            // preview hides the row and a hidden one shows it.
                            MapViewMode.MINI_PREVIEW_HIDDEN -> View.VISIBLE
                            MapViewMode.MINI_PREVIEW_SHOWN -> View.GONE
                        }
                    }
                }
            }
    }
}
