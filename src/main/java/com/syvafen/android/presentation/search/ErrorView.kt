/*
 * Displays one of several error or empty-result screens in a vertical layout inflated from
 * view_error: a title with an illustration above it, a secondary message and an optional action
 * button. Callers pick a screen through setState, which routes to a private show method. The same
 * view instances are reused across states, so each show method sets the text, image and visibility
 * of every view it relies on, because an earlier call may have hidden them.
 */
package com.syvafen.android.presentation.search

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.ButterKnife
import com.syvafen.android.R
import com.raltatia.cobalt.presentation.view.ext.bind

class ErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * All three child views come from the inflated layout under platform ids; textView carries
     * both the title and the illustration, and errorCodeView carries the secondary message.
     */
    private val textView: TextView by bind(android.R.id.text1)
    private val errorCodeView: TextView by bind(android.R.id.text2)
    private val actionButton: Button by bind(android.R.id.button1)

    enum class ErrorState {
        NO_NETWORK, LOCATION_NOT_ALLOWED, NO_RESULT, NO_RESULT_FILTER, GENERIC, TOAST, NONE
    }

    init {
        // Inflates with this view as parent before binding, so the child views exist when they are
        // looked up.
        ButterKnife.bind(View.inflate(context, R.layout.view_error, this))
        orientation = VERTICAL
    }

    /**
     * GENERIC, TOAST and NONE all fall through to the generic screen, which shows extraMessage as
     * its only text. The listener defaults to a no-op and is attached only for NO_NETWORK,
     * LOCATION_NOT_ALLOWED and NO_RESULT_FILTER.
     */
    fun setState(state: ErrorState, onActionClickListener: View.OnClickListener = View.OnClickListener { } , extraMessage: String? = "") {
        when (state) {
            ErrorState.NO_NETWORK -> showNoNetwork(onActionClickListener)
            ErrorState.LOCATION_NOT_ALLOWED -> showLocationNotAllowed(onActionClickListener)
            ErrorState.NO_RESULT -> showNoResult()
            ErrorState.NO_RESULT_FILTER -> showNoResultFilter(onActionClickListener)
            else -> showGenericError(extraMessage)
        }
    }

    private fun showGenericError(extraMessage: String?) {
        textView.text = extraMessage
        textView.visibility = View.VISIBLE
        // Hides the secondary line that another state may have filled, so only the caller's
        // message remains.
        errorCodeView.visibility = View.GONE
        setImage(R.drawable.illu_generique)
        actionButton.visibility = View.GONE
    }

    private fun showNoNetwork(listener: View.OnClickListener) {
        setText(R.string.search_error_no_network_title)
        setError(R.string.search_error_no_network_subtitle)
        setImage(R.drawable.illu_nonetwork)
        setAction(R.string.common_retry, listener)
    }

    private fun showLocationNotAllowed(listener: View.OnClickListener) {
        setText(R.string.search_error_perm_location_title)
        setError(R.string.search_error_perm_location)
        setImage(R.drawable.illu_location)
        setAction(R.string.search_error_perm_location_action, listener)
    }

    private fun showNoResult() {
        setText(R.string.search_no_result)
        setError(R.string.search_no_result_suggest_expand_area)
        setImage(R.drawable.illu_generique)
        // Only hides the button; a listener attached by an earlier state stays set but cannot be
        // clicked while the button is hidden.
        actionButton.visibility = View.GONE
    }

    private fun showNoResultFilter(onActionClickListener: OnClickListener) {
        setText(R.string.search_no_result)
        setError(R.string.search_no_result_suggest_remove_filters)
        setImage(R.drawable.illu_generique)
        setAction(R.string.common_reset, onActionClickListener)
    }

    private fun setAction(textRes: Int, listener: OnClickListener) {
        actionButton.setText(textRes)
        actionButton.visibility = View.VISIBLE
        actionButton.setOnClickListener(listener)
    }

    private fun setText(@StringRes textRes: Int) {
        textView.setText(textRes)
        textView.visibility = View.VISIBLE
    }

    private fun setError(@StringRes textRes: Int) {
        errorCodeView.setText(textRes)
        errorCodeView.visibility = View.VISIBLE
    }

    // Shows the illustration above the text
    private fun setImage(@DrawableRes imgRes: Int) {
        // Zero for the left, right and bottom slots leaves only the top drawable, which replaces
        // any illustration an earlier state set.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, imgRes, 0, 0)
    }
}
