/*
 * Shows an order's start time, end time and distance in a vertical layout inflated from
 * view_order_header. Each setter writes one text view. The two time setters share formatDateTime,
 * and the distance is rendered from HTML.
 */
package com.syvafen.android.presentation.order.view

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.view.ext.asHtml
import com.raltatia.cobalt.presentation.view.ext.bind

class OrderHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.view_order_header, this)
        orientation = VERTICAL
    }

    private val startTimeView: TextView by bind(R.id.order_header_start_time)
    private val endTimeView: TextView by bind(R.id.order_header_end_time)
    private val distanceView: TextView by bind(R.id.order_header_distance)

    fun setStartTime(startDate: CharSequence?, startTime: CharSequence?) {
        startTimeView.text = formatDateTime(startDate, startTime)
    }

    fun setEndTime(endDate: CharSequence?, endTime: CharSequence?) {
        endTimeView.text = formatDateTime(endDate, endTime)
    }

    fun setDistance(distance: String?) {
        // Null or empty clears the field instead of parsing HTML.
        if (distance == null || distance.isEmpty()) {
            distanceView.text = ""
        } else {
            distanceView.text = distance.asHtml()
        }
    }

    /**
     * Builds date and time as one text with only the date in bold. Date "Mon 3" with time "10:00"
     * gives "Mon 3 - 10:00", time alone gives "10:00", and both missing give empty text.
     */
    private fun formatDateTime(date: CharSequence?, time: CharSequence?): CharSequence {
        val text = SpannableStringBuilder()
        if (date != null && date.isNotEmpty()) {
            text.append(date)
            text.setSpan(StyleSpan(Typeface.BOLD), 0, date.length, 0)
        }
        if (time != null && time.isNotEmpty()) {
            // The separator goes in only when a date came before it.
            if (!TextUtils.isEmpty(date)) {
                text.append(" - ")
            }
            text.append(time)
        }
        return text
    }

}
