/*
 * Renders a TextItem into the layout inflated in init, which holds a text view and an expand
 * button. setItem shows either plain text or HTML. For HTML it also installs a touch listener that
 * handles taps on links. For expandable items it caps the text at five lines and shows the expand
 * button only when layout reports that the last line was ellipsized. That check runs at once if
 * the text view is already laid out, and otherwise after its next layout change. A tap on the
 * button reports to textActions, which comes from setComponentActions, and then calls expand,
 * which removes the cap and hides the button.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.text.SpannableString
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.ComponentActions
import com.raltatia.cobalt.domain.TextActions
import com.raltatia.cobalt.model.TextItem
import com.raltatia.cobalt.presentation.view.ext.asHtml
import com.raltatia.cobalt.presentation.view.ext.bind

/**
 * Simple TextView component that can be used to display standard text content.
 * Text here may contain HTML markup, in which case [TextItem.containsHtml] should be TRUE.
 * When [TextItem.expandable] is TRUE, the text is limited to five lines and an expand
 * button is shown if the text gets ellipsized.
 */
class TextView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs),
    ComponentView<TextItem>, ComponentViewAnalyzable {

    private val textView by bind<AppCompatTextView>(idRes = android.R.id.text1)
    private val expandButtonView by bind<View>(idRes = android.R.id.button1)
    var textActions: TextActions? = null

    init {
        inflate(context, R.layout.view_text, this)
        orientation = VERTICAL

        // Reads android:text from the XML attributes so text declared in a layout appears before
        // any item is bound; the TypedArray is recycled right after the single read.
        val attributes = context.obtainStyledAttributes(
            attrs,
            R.styleable.TextView,
            0,
            0
        )
        textView.text = attributes.getString(R.styleable.TextView_android_text)
        attributes.recycle()
    }

    private var isExpanded = true
    override fun setItem(item: TextItem) {
        if (item.containsHtml == true) {
            val spanned = item.text.asHtml()
            textView.text = spanned
            // The touch listener looks up clickable spans in this SpannableString built from the
            // same spanned text, not in whatever the text view holds later.
            val spannableHtml = SpannableString(spanned)
            textView.setOnTouchListener(TouchableTextViewTouchListener(context, spannableHtml))
        } else {
            textView.text = item.text
            // Clearing the listener keeps a link handler from a previously bound HTML item from
            // intercepting touches on plain text.
            textView.setOnTouchListener(null)
        }

        if (item.expandable == true) {
            // The button is hidden first so a button shown for an earlier item stays hidden until
            // the new text is found to be ellipsized.
            textView.maxLines = 5
            expandButtonView?.visibility = View.GONE
            textView.ellipsize = TextUtils.TruncateAt.END
            // The current layout can only be trusted once the view has been laid out with no
            // layout pending; otherwise the check is deferred to the listener below.
            if (ViewCompat.isLaidOut(textView) && !textView.isLayoutRequested) {
                // Only the last shown line can carry the END ellipsis: a 20-line text capped at 5
                // gives lineCount 5, and getEllipsisCount(4) is above 0.
                if (textView.layout.lineCount > 0 && textView.layout.getEllipsisCount(textView.layout.lineCount - 1) > 0) {
                    expandButtonView?.post {
                        expandButtonView?.visibility = View.VISIBLE
                        expandButtonView?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                textActions?.onExpandClick()
                                expand()
                            }

                        })
                    }
                }
            } else {
                // Wait for the first layout pass to know whether the text got ellipsized
                textView.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // The listener removes itself first, so each bind checks for ellipsis only
                        // once and later layout changes do not re-run it.
                        v.removeOnLayoutChangeListener(this)
                        if (textView.layout.lineCount > 0 && textView.layout.getEllipsisCount(textView.layout.lineCount - 1) > 0) {
                            expandButtonView?.post {
                                expandButtonView?.visibility = View.VISIBLE
                                expandButtonView?.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        textActions?.onExpandClick()
                                        expand()
                                    }
                                })
                            }
                        }
                    }
                })
            }
        } else {
            // Non-expandable text shows every line and hides the button, which also undoes a
            // five-line cap left from a previously bound item.
            expand()
        }
    }

    override fun setComponentActions(componentActions: ComponentActions) {
        // If componentActions carries no textActions, taps on expand still expand the text but are
        // not reported.
        this.textActions = componentActions.textActions
    }

    private fun expand() {
        isExpanded = true
        // Integer.MAX_VALUE lifts the five-line cap, so the END ellipsis set in setItem no longer
        // cuts anything.
        textView.maxLines = Integer.MAX_VALUE
        expandButtonView?.visibility = View.GONE
    }

    /**
     * Sets text directly, leaving the touch listener, line cap and button exactly as the last
     * setItem left them.
     */
    fun setText(text: CharSequence?) {
        textView.text = text
    }

    companion object
}
