/*
 * Shows a bottom sheet listing a filter's values as radio buttons and returns the one the user
 * taps to the target fragment. The filter passes through create as an argument, is read in
 * onCreate and is rendered in onViewCreated. A tap sends RESULT_OK with that value and closes the
 * sheet, while cancelling sends RESULT_CANCELED.
 */
package com.syvafen.android.presentation.car

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.filter.Filter
import com.syvafen.android.data.model.filter.FilterValue
import com.syvafen.android.presentation.common.BaseBottomSheetDialogFragment
import com.raltatia.cobalt.presentation.view.ext.bind

class StatusFilterBottomSheet : BaseBottomSheetDialogFragment() {

    private val linearLayout: LinearLayout by bind(R.id.car_index_filter_list)
    private val tvTitle: TextView by bind(R.id.tv_title_sheet_status)
    private var filter: Filter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        filter = arguments?.getParcelable(BUNDLE_KEY)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_status_filter_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no filter argument the sheet stays empty, with no title.
        val filter = filter ?: return
        tvTitle.text = filter.header
        for (filterState in filter.values) {
            linearLayout.addView(createFilter(filterState))
        }
    }

    private fun createFilter(filter: FilterValue): View {
        // The inflated layout root is cast to RadioButton, so each row is the button itself.
        val radioButton = layoutInflater.inflate(R.layout.view_car_filter, linearLayout, false) as RadioButton
        radioButton.text = filter.label
        // The tag carries the value so the click handler can send it back.
        radioButton.tag = filter
        radioButton.isChecked = filter.selected
        radioButton.isEnabled = filter.enabled
        // Disabled values get no click handler and are drawn at half opacity; enabled ones return
        // their value and dismiss the sheet on tap.
        if (filter.enabled) {
            radioButton.setOnClickListener {
                val data = Intent().putExtra(STATE_KEY, it.tag as FilterValue)
                targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, data)
                dismiss()
            }
        } else radioButton.alpha = 0.5f
        return radioButton
    }

    /**
     * Cancelling reports no selection, with RESULT_CANCELED and null data.
     */
    override fun onCancel(dialog: DialogInterface) {
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_CANCELED, null)
        super.onCancel(dialog)
    }

    companion object {

        /**
         * Reads the value put by the click handler; the result is null if the extra is missing.
         */
        fun getFilterState(data: Intent): FilterValue? = data.getParcelableExtra(STATE_KEY)

        /**
         * filter may be null, which leaves onViewCreated with nothing to render.
         */
        fun create(filter: Filter?) = StatusFilterBottomSheet().apply {
            arguments = Bundle().apply { putParcelable(BUNDLE_KEY, filter) }
        }

        private const val BUNDLE_KEY = "FilterBottomSheet.FILTERS"
        private const val STATE_KEY = "FilterBottomSheet.FILTER_STATE"
    }
}
