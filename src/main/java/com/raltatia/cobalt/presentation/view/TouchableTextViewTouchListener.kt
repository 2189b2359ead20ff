/*
 * Makes ClickableSpans in a given spannable react to touches on a TextView. On ACTION_DOWN over a
 * span it selects that span's range. On ACTION_UP it fires the span. For a URLSpan the URL goes to
 * clickListener first, which by default opens it through Router. The span's own onClick runs only
 * when that listener returns false or is null. Touches that miss every span clear the selection
 * and are not consumed.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.text.Selection
import android.text.Spannable
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import com.raltatia.router.Router

/**
 * clickListener returns true when it has handled the URL itself; false hands the click back to the
 * span.
 */
class TouchableTextViewTouchListener constructor(
    private val context: Context,
    private val spannable: Spannable,
    private val clickListener: ((String) -> Boolean)? = { link ->
        Router.open(context, link)
    }
) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (v !is android.widget.TextView) {
            return false
        }

        var ret = false
        // Other actions such as MOVE or CANCEL are left alone and return false.
        if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_DOWN) {
            // Touch coordinates are turned into layout coordinates: x 50 with totalPaddingStart 16
            // and scrollX 0 gives 34.
            val x = event.x - v.totalPaddingStart + v.scrollX
            val y = event.y.toInt() - v.totalPaddingTop + v.scrollY
            val layout = v.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x)
            // A zero-length range returns every ClickableSpan covering the offset; when several
            // overlap, only the first is used.
            val link = spannable.getSpans(off, off, ClickableSpan::class.java)
            if (link.isEmpty()) {
                Selection.removeSelection(spannable)
            } else {
                // Returning true consumes the event, so the TextView gets no further handling for
                // touches on a link.
                ret = true
                val clickSpan = link[0]
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> Selection.setSelection(
                        spannable,
                        spannable.getSpanStart(clickSpan),
                        spannable.getSpanEnd(clickSpan)
                    )
                    MotionEvent.ACTION_UP -> {
                        // URL clicks go to the listener first; the span handles them only if the listener did not
                        if (clickSpan is URLSpan) {
                            clickListener?.let { listener ->
                                if (!listener.invoke(clickSpan.url)) {
                                    clickSpan.onClick(v)
                                }
                            } ?: clickSpan.onClick(v)
                        } else {
                            clickSpan.onClick(v)
                        }
                    }
                    else -> Selection.removeSelection(spannable)
                }
            }
        }

        return ret
    }
}
