/*
 * Shows a bottom sheet with one checkbox per car group, lets the user pick several, and reports
 * the choice back to the target fragment. Arguments built by create are read in onCreate, which
 * seeds selectedGroups from the groups flagged checked; onViewCreated then builds the rows and
 * wires the buttons. Every change to the selection queries the dashboard repository again, so the
 * show-results button displays the matching car count. Show results returns the selection with
 * RESULT_OK, while cancelling returns RESULT_CANCELED with no data.
 */
package com.syvafen.android.presentation.car

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.car.CarGroup
import com.syvafen.android.data.model.car.CarGroupList
import com.syvafen.android.data.model.filter.Filter
import com.syvafen.android.data.model.filter.FilterValue
import com.syvafen.android.data.repository.CarDashboardRepository
import com.syvafen.android.data.repository.CarGroupsRepository
import com.syvafen.android.presentation.common.BaseBottomSheetDialogFragment
import com.syvafen.android.utils.execute
import com.raltatia.cobalt.presentation.view.ext.bind
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class GroupsFilterBottomSheet : BaseBottomSheetDialogFragment() {

    /**
     * Status passed in by create; only its value is sent with each count query, and it is never
     * changed here.
     */
    private var statusFilter: FilterValue? = null
    private var groups: CarGroupList? = null
    private val linearLayout: LinearLayout by bind(R.id.car_index_filter_list)
    private val btnShowResults: Button by bind(R.id.btn_show_results_groups)
    private val btnClear: Button by bind(R.id.btn_clear_groups)
    private val tvTitle: TextView by bind(R.id.tv_title_sheet_groups)
    private var filter: Filter? = null
    private lateinit var carDashboardRepository: CarDashboardRepository
    private lateinit var carGroupsRepository: CarGroupsRepository

    /**
     * Groups currently ticked. onCreate fills it with the incoming list objects themselves, so
     * contains in createGroupView finds those same instances; checkbox listeners change it, and
     * show results sends it back.
     */
    private val selectedGroups = arrayListOf<CarGroup>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        statusFilter = arguments?.getParcelable(BUNDLE_KEY_STATUS)
        groups = arguments?.getParcelable(BUNDLE_KEY_GROUPS)
        filter = arguments?.getParcelable(BUNDLE_KEY_FILTER)
        // If groups is null nothing is preselected, and onViewCreated later returns before
        // building any rows.
        groups?.carGroups?.let {
            selectedGroups.addAll(it.filter { carGroup -> carGroup.checked })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_groups_bottom_sheets, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The repositories are created here, before the first requestCarNumbers call at the end of
        // this method, which needs them initialised.
        carDashboardRepository = CarDashboardRepository(requireContext())
        carGroupsRepository = CarGroupsRepository(requireContext())
        // Expand bottom sheet when opened
        dialog?.setOnShowListener { dl ->
            val d = dl as BottomSheetDialog
            val bottomSheet = d.findViewById<FrameLayout>(R.id.design_bottom_sheet) ?: return@setOnShowListener
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // Once the sheet is shown, the peek height equals the full sheet height, so it opens
            // fully expanded rather than partly.
            behavior.peekHeight = bottomSheet.height
        }

        // Without groups the method stops here, with no rows, no button handlers and no count
        // request.
        val groups = this.groups?.carGroups ?: return
        tvTitle.text = filter?.header
        for (group in groups) {
            linearLayout.addView(createGroupView(group))
        }
        // Init handler for show results button
        btnShowResults.setOnClickListener {
            // Returns the current selectedGroups under the same key that getGroupState reads.
            val data = Intent().putExtra(BUNDLE_KEY_GROUPS, CarGroupList(selectedGroups))
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, data)
            dismiss()
        }
        // Init handler for clear button
        btnClear.setOnClickListener {
            // Unchecking a box fires its change listener only if it was checked, which removes the
            // group from selectedGroups and requests a count; three ticked boxes give three
            // requests before the one below.
            for (i in 0 until linearLayout.childCount) {
                val view = linearLayout.getChildAt(i) as ViewGroup
                view.findViewById<CheckBox>(R.id.checkbox_group_name).isChecked = false
            }
            // Also resets the checked flag on the group objects, the flag onCreate uses to seed
            // the selection.
            for (carGroup in groups) {
                carGroup.checked = false
            }
            requestCarNumbers()
        }
        // First count, for the preselected groups.
        requestCarNumbers()
    }

    private fun createGroupView(group: CarGroup): View {
        val groupView = layoutInflater.inflate(R.layout.view_car_group, linearLayout, false)
        val radioButton = groupView.findViewById<CheckBox>(R.id.checkbox_group_name)
        radioButton.text = group.name
        // Checked state is set before the listener is attached, so this initial state does not
        // trigger a request.
        radioButton.isChecked = selectedGroups.contains(group)
        radioButton.tag = group
        radioButton.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) selectedGroups.add(group) else selectedGroups.remove(group)
            requestCarNumbers()
        }
        return groupView
    }

    private fun requestCarNumbers() {
        // The first lambda runs the repository call and the second receives its result; the status
        // value and selected groups narrow the query, and the other two arguments are passed as
        // null.
        execute({
            carDashboardRepository.getCarIndexAsync(statusFilter?.value, selectedGroups, null, null)
        }, {
            // A missing pagination counts as zero, so the button then shows the zero form of the
            // text.
            updateActionButton(it.pagination?.totalCount ?: 0)
        })
    }

    private fun updateActionButton(number: Int) {
        // number both picks the plural form and is formatted into it, so 1 and 5 can use different
        // wording.
        btnShowResults.text = resources.getQuantityString(R.plurals.dashboard_car_index_group_action_show, number, number)
        btnShowResults.isEnabled = true
    }

    /**
     * Closing without show results tells the target fragment that the choice was abandoned, with
     * no data.
     */
    override fun onCancel(dialog: DialogInterface) {
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_CANCELED, null)
        super.onCancel(dialog)
    }

    companion object {

        /**
         * Reads back the CarGroupList put by the show-results handler; the result is null if the
         * extra is missing.
         */
        fun getGroupState(data: Intent): CarGroupList? {
            return data.getParcelableExtra(BUNDLE_KEY_GROUPS)
        }

        /**
         * Any argument may be null; onCreate reads each one back under the matching key below.
         */
        fun create(groups: CarGroupList?, filter: Filter?, statusFilter: FilterValue?) = GroupsFilterBottomSheet().apply {
            arguments = bundleOf(BUNDLE_KEY_STATUS to statusFilter, BUNDLE_KEY_GROUPS to groups, BUNDLE_KEY_FILTER to filter)
        }

        private const val BUNDLE_KEY_GROUPS = "GroupsFilterBottomSheet.GROUPS"
        private const val BUNDLE_KEY_STATUS = "GroupsFilterBottomSheet.STATUS"
        private const val BUNDLE_KEY_FILTER = "GroupsFilterBottomSheet.FILTER"
    }
}
