/*
 * Shows a block of text capped at five lines. Only when that cap actually cuts the text does it
 * reveal a button and let a tap on the whole view expand or collapse it. setText resets the view
 * to collapsed and non-clickable, then waits for a layout pass, because truncation can only be
 * read once the TextView has a layout. Each tap reports to the optional analytics callback before
 * it toggles.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import com.raltatia.cobalt.presentation.view.ext.bind
import com.zalnorex.voiturelib.R

class ExpandableItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    var analyticsCallback: AnalyticsCallback? = null

    private var isExpanded = false
    private val expandableTextView: TextView by bind(android.R.id.text1)
    private val buttonView: View by bind(android.R.id.button1)

    init {
        inflate(context, com.syvafen.android.R.layout.view_expandable_item, this)
        orientation = VERTICAL

        // Resolves the theme's selectableItemBackground so the view gives the standard touch
        // feedback once it is clickable.
        val typedValue = TypedValue()
        context.theme.resolveAttribute(R.attr.selectableItemBackground, typedValue, true)
        setBackgroundResource(typedValue.resourceId)
    }

    fun setText(text: String?) = with(expandableTextView) {
        this.text = text
        isExpanded = false
        maxLines = 5
        buttonView.visibility = View.GONE
        this@ExpandableItemView.setOnClickListener(null)
        this@ExpandableItemView.isClickable = false

        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
            // layout is null until the text has been laid out, so the listener stays registered
            // through later passes until it is non-null. It then removes itself and runs once per
            // setText.
            layout?.let {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                with(it) {
                    // Only the last visible line is checked. A positive ellipsis count there means
                    // maxLines = 5 cut the text, for example eight lines of text under the
                    // five-line cap.
                    if (lineCount > 0 && getEllipsisCount(lineCount - 1) > 0) {
                        buttonView.visibility = View.VISIBLE

                        this@ExpandableItemView.setOnClickListener {
                            analyticsCallback?.onExpandClick(this@ExpandableItemView)
                            toggle()
                        }
                    }
                }
            }
            }
        })
    }

    /**
     * Switches between unlimited lines with the button hidden and five lines with the button
     * shown. It does not check for overflow itself; setText installs the click handler that calls
     * it only when the text overflows.
     */
    fun toggle() {
        isExpanded = !isExpanded
        expandableTextView.maxLines = if (isExpanded) Int.MAX_VALUE else 5
        buttonView.visibility = if (isExpanded) GONE else View.VISIBLE
    }

    interface AnalyticsCallback {

        fun onExpandClick(view: ExpandableItemView)
    }

    companion object
}
