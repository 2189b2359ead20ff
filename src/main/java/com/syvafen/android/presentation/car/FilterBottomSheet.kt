/*
 * Shows a bottom sheet with one row for each value of a Filter passed in the arguments. Tapping an
 * enabled row sends that FilterValue to the target fragment as an RESULT_OK result, then closes
 * the sheet. Callers read the chosen value back from the result intent with getFilterState.
 * Disabled rows are dimmed and cannot be clicked.
 */
package com.syvafen.android.presentation.car

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.syvafen.android.R
import com.syvafen.android.data.model.filter.Filter
import com.syvafen.android.data.model.filter.FilterValue
import com.syvafen.android.presentation.common.BaseBottomSheetDialogFragment
import com.raltatia.cobalt.presentation.view.ext.bind
import com.syvafen.android.view.ItemSectionTextView

class FilterBottomSheet : BaseBottomSheetDialogFragment() {

    companion object {
        private const val ARG_FILTERS = "FilterBottomSheet.FILTERS"
        private const val ARG_FILTER_STATE = "FilterBottomSheet.FILTER_STATE"

        /**
         * Returns null when the intent is null or has no filter-state extra.
         */
        fun getFilterState(data: Intent?): FilterValue? {
            return data?.getParcelableExtra(ARG_FILTER_STATE)
        }

        fun create(filter: Filter): FilterBottomSheet {
            val dialog = FilterBottomSheet()

            val args = Bundle()
            args.putParcelable(ARG_FILTERS, filter)
            dialog.arguments = args

            return dialog
        }
    }

    private val linearLayout: LinearLayout by bind(R.id.ll_container)

    private var filter: Filter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read in onCreate, so the filter is ready when onViewCreated builds the rows. A missing
        // argument leaves it null, and the sheet then shows no rows.
        filter = arguments?.getParcelable(ARG_FILTERS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        filter?.let {
            // Rows appear in the same order as the filter's values.
            for (s in it.values) {
                linearLayout.addView(createFilter(s))
            }

        }
    }

    private fun createFilter(filterValue: FilterValue): View {
        val view = layoutInflater.inflate(R.layout.view_section_text, linearLayout, false)
                as ItemSectionTextView

        view.text = filterValue.label
        // The tag carries the FilterValue, so the click listener gets it back from the tapped
        // view.
        view.tag = filterValue
        val icon = filterValue.iconUrl
        view.setDrawableLeft(icon)

        view.isEnabled = filterValue.enabled

        if (filterValue.enabled) {
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val intent = Intent()
                    intent.putExtra(ARG_FILTER_STATE, v.tag as FilterValue)

                    // With no target fragment set, the result is dropped, but the sheet is still
                    // dismissed.
                    targetFragment?.onActivityResult(targetRequestCode,
                        Activity.RESULT_OK, intent)

                    dismiss()
                }

            })
        } else {
            view.alpha = 0.5f
        }

        return view
    }
}
