/*
 * Wraps a SpinnerTextView in a layout with a TextInputLayout hint and a progress bar, so callers
 * set its adapter, selection and click listener through this view. The hint comes from the title
 * styled attribute when the view is created and can be changed later with setTitle. The loading
 * flag only toggles the progress bar's visibility.
 */
package com.syvafen.android.presentation.owner.onboarding.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.Filterable
import android.widget.ListAdapter
import android.widget.ProgressBar
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.common.SpinnerTextView
import com.raltatia.cobalt.presentation.view.ext.bind
import com.google.android.material.textfield.TextInputLayout

class EstimatorSpinner(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private val titleView: TextInputLayout by bind(android.R.id.hint)
    private val spinnerView: SpinnerTextView by bind(R.id.spinner)
    private val progressView: ProgressBar by bind(R.id.progress_bar)

    /**
     * The layout must be inflated before the bound child views are used below. The typed array is
     * recycled as soon as the title has been read.
     */
    init {
        inflate(context, R.layout.view_spinner_estimator, this)
        context.obtainStyledAttributes(attrs, R.styleable.EstimatorSpinner).apply {
            titleView.hint = getString(R.styleable.EstimatorSpinner_title)
            recycle()
        }
    }

    fun setTag(tag: Int) {
        spinnerView.tag = tag
    }

    fun setLoading(isLoading: Boolean) {
        // INVISIBLE rather than GONE keeps the bar's space, so the layout does not shift when
        // loading ends.
        progressView.visibility = if (isLoading) View.VISIBLE else View.INVISIBLE
    }

    fun <T> setAdapter(spinnerAdapter: T) where T : ListAdapter, T : Filterable {
        spinnerView.setAdapter(spinnerAdapter)
    }

    fun setSelection(position: Int) {
        spinnerView.setListSelection(position)
    }

    /**
     * Reads the list selection index and returns the adapter item at that index. It returns null
     * when the index is INVALID_POSITION or past the end; with three items, index 3 gives null.
     */
    fun getSelectedItem(): Any? {
        if (spinnerView.listSelection != AdapterView.INVALID_POSITION
                && spinnerView.listSelection < spinnerView.adapter.count) {
            return spinnerView.adapter.getItem(spinnerView.listSelection)
        }
        return null
    }

    fun setTitle(@StringRes titleRes: Int) {
        titleView.hint = context.getString(titleRes)
    }

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener?) {
        spinnerView.onItemClickListener = listener
    }
}
