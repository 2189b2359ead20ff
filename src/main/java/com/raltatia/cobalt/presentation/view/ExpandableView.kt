/*
 * Shows text collapsed to a line limit and lets the user expand it when the last visible line is
 * ellipsized. setText resets the view to a collapsed, non-clickable state. It then installs a
 * global layout listener that checks the ellipsis count of the TextView's last line once the
 * TextView has a layout, and only then reveals the button and makes the whole view clickable. A
 * click reports to analyticsCallback before toggle switches between unlimited lines and the
 * collapsed limit.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.ComponentActions
import com.raltatia.cobalt.model.ExpandableItem
import com.raltatia.cobalt.presentation.view.ext.bind

/**
 * Displays a text that can be expanded on click when it is ellipsized.
 */
class ExpandableView : LinearLayout, ComponentView<ExpandableItem>, ComponentViewAnalyzable {

    interface AnalyticsCallback {
        /**
         * Click to expand the text
         *
         * @param expandableView the [ExpandableView] from which the click happened
         */
        fun onExpandClick(expandableView: ExpandableView)
    }

    companion object {
        /**
         * The line limit that toggle restores when collapsing; expanding replaces it with
         * Integer.MAX_VALUE.
         */
        private const val COLLAPSED_MAX_LINES = 5
    }

    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        inflate(context, R.layout.view_expandable_text_view, this)
        orientation = VERTICAL

        // Set background ripple:
        val typedValue = TypedValue()
        // Resolving the theme's selectableItemBackground gives the whole view the click ripple,
        // which matters because the view itself, not the button, receives the click.
        context.theme.resolveAttribute(R.attr.selectableItemBackground, typedValue, true)
        setBackgroundResource(typedValue.resourceId)
    }

    var analyticsCallback: AnalyticsCallback? = null

    private var isExpanded = false
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private val expandableTextView: TextView by bind(android.R.id.text1)
    private val buttonView: View by bind(android.R.id.button1)

    override fun setComponentActions(componentActions: ComponentActions) {
        analyticsCallback = componentActions.expandableViewAnalyticsCallback
    }

    override fun setItem(item: ExpandableItem) {
        setText(item.text)
    }

    fun setText(text: String?) {
        // Collapsing first means the layout check below measures the new text under the collapsed
        // limit; with unlimited lines nothing would be ellipsized and the button would never
        // appear.
        if (isExpanded) toggle()
        buttonView.isVisible = false
        setOnClickListener(null)
        isClickable = false
        expandableTextView.text = text
        // Removing the previous listener keeps repeated setText calls from stacking listeners that
        // would each run on every layout pass.
        layoutListener?.let { expandableTextView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            // Show the expand button only when the last line is ellipsized
            expandableTextView.layout
                ?.takeIf { it.lineCount > 0 }
                ?.let {
                    // getEllipsisCount gives how many characters were cut from that line, so a
                    // positive count on the last line means the text did not fit in the visible
                    // lines.
                    it.getEllipsisCount(it.lineCount - 1)
                }
                ?.takeIf { it > 0 }
                ?.let {
                    buttonView.isVisible = true
                    setOnClickListener {
                        analyticsCallback?.onExpandClick(this)
                        toggle()
                    }
                }
        }.also { expandableTextView.viewTreeObserver.addOnGlobalLayoutListener(it) }
    }

    /**
     * Each call flips the state, so two calls return to the start; the button shows only while
     * collapsed, yet the click listener stays set, so a tap on the expanded view collapses it
     * again.
     */
    fun toggle() {
        isExpanded = !isExpanded
        expandableTextView.apply {
            maxLines = if (isExpanded) Integer.MAX_VALUE else COLLAPSED_MAX_LINES
        }
        buttonView.isVisible = isExpanded.not()
    }
}
