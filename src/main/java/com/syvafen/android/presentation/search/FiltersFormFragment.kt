/*
 * Renders a FormStep as a filter form, either inside FiltersFormActivity or as a bottom sheet,
 * depending on the BOTTOM_SHEET argument set by create. onCreate reads the arguments, and
 * onCreateView then picks the layout from that flag. Both the primary and reset buttons end in
 * moveNext. In activity mode, moveNext returns a copy of formValues as the activity result and
 * finishes. In bottom-sheet mode, it posts the copy as a fragment result and dismisses, and
 * getResultListener forwards that result to SearchPresenter.
 */
package com.syvafen.android.presentation.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentResultListener
import androidx.fragment.app.setFragmentResult
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.form.FormStep
import com.syvafen.android.domain.search.SearchPresenter
import com.syvafen.android.presentation.common.fields.CheckboxPillFieldView
import com.syvafen.android.presentation.common.fields.FieldView
import com.syvafen.android.presentation.common.form.ViewFormStepFragment
import com.raltatia.cobalt.presentation.view.SectionLayout
import com.raltatia.cobalt.presentation.view.ext.bind

internal class FiltersFormFragment : ViewFormStepFragment() {

    companion object {
        private const val UNIQUE_KEY = "FiltersFormFragment"

        private const val FORM_STEP = "$UNIQUE_KEY.FORM_STEP"
        private const val BOTTOM_SHEET = "$UNIQUE_KEY.BOTTOM_SHEET"

        fun create(formStep: FormStep, bottomSheet: Boolean = false) =
            FiltersFormFragment().apply {
                arguments = bundleOf(
                    FORM_STEP to formStep,
                    BOTTOM_SHEET to bottomSheet
                )
            }

        /**
         * Only the bottom-sheet result key is handled; bundles arriving under any other key are
         * ignored.
         */
        fun getResultListener(searchPresenter: SearchPresenter): FragmentResultListener =
            FragmentResultListener { key: String, bundle: Bundle ->
                when (key) {
                    SearchFragment.KEY_RESULT_FILTER_BOTTOM_SHEET -> {
                        searchPresenter.onActivityResultFiltersPillsBottomSheet(bundle)
                    }
                }
            }
    }

    private val primaryActionButton: Button by bind(R.id.primary_action_button)
    private val resetActionButton: Button by bind(R.id.secondary_action_button)
    private val bottomBarLayout: SectionLayout by bind(R.id.bottom_bar_layout)

    private var bottomSheet: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs before onCreateView, so bottomSheet is already set when the layout is
        // chosen.
        formStep = arguments?.getParcelable(FORM_STEP)
        // Missing arguments fall back to the regular, non-bottom-sheet mode.
        bottomSheet = arguments?.getBoolean(BOTTOM_SHEET, false) ?: false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        actionButton = primaryActionButton

        // The reset button is shown only when the form defines a secondary action, and hidden
        // otherwise.
        formStep?.form?.secondaryAction?.let {
            resetActionButton.setOnClickListener { onSecondaryActionButtonClick() }
            resetActionButton.visibility = View.VISIBLE
        } ?: run {
            resetActionButton.visibility = View.GONE
        }

        primaryActionButton.setOnClickListener { moveNext() }

        if (bottomSheet) {
            // The bottom bar loses its elevation only in bottom-sheet mode.
            bottomBarLayout.elevation = 0f
        }
    }

    override fun onStart() {
        super.onStart()
        if (bottomSheet) {
            // This runs on every start, so checkbox pill fields are expanded again each time the
            // bottom sheet becomes visible.
            expandCheckboxPillFieldView()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            if (bottomSheet) {
                R.layout.fragment_filter_bottom_sheet
            } else {
                R.layout.fragment_filter
            },
            container,
            false
        )
    }

    override fun onSecondaryActionButtonClick() {
        super.onSecondaryActionButtonClick()
        // Every field is cleared and the form is submitted at once, so the caller receives the
        // reset values. A field view that is not a FieldView makes the cast throw.
        formFieldController.fieldViews.values.forEach { (it as FieldView<*>).reset() }
        moveNext()
    }

    fun moveNext() {
        if (!bottomSheet) {
            finish()
        } else {
            dismissBottomSheet()
        }
    }

    private fun expandCheckboxPillFieldView() {
        formFieldController.fieldViews.values.forEach {
            val fieldView = it as FieldView<*>
            if (fieldView is CheckboxPillFieldView) fieldView.expand()
        }
    }

    private fun finish() {
        val intent = Intent()
        intent.putExtra(
            FiltersFormActivity.REQUEST_FILTER,
            HashMap(formValues)
        )
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    private fun dismissBottomSheet() {
        // The same REQUEST_FILTER key is used as in the activity result, so
        // getResultFilter(bundle) reads this result as well.
        setFragmentResult(
            SearchFragment.KEY_RESULT_FILTER_BOTTOM_SHEET,
            bundleOf(
                FiltersFormActivity.REQUEST_FILTER to HashMap(formValues)
            )
        )
        dismiss()
    }
}
