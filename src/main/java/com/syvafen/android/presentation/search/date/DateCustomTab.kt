/*
 * A tab view that shows a title above a value, used by the date picker tabs. With no date it shows
 * the title resource given to setTitle and an empty placeholder. With a date it shows the day, or
 * a today label, as the title and the time as the value.
 */
package com.syvafen.android.presentation.search.date

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.format.DateUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.view.ext.bind
import java.util.Date
import com.syvafen.android.utils.DateUtils as AppDateUtils

@SuppressLint("CustomViewStyleable")
class DateCustomTab(context: Context) : LinearLayout(context) {
    private val title: TextView by bind(R.id.search_date_tab_title)
    private val value: TextView by bind(R.id.search_date_tab_value)

    private var titleResId: Int = 0

    init {
        View.inflate(context, R.layout.view_date_custom_tab, this)

        // Reads the text appearance from the TabLayout tab style so the title matches standard tab
        // text, falling back to the design library's tab appearance.
        val tabAttrs = context.obtainStyledAttributes(
            null,
            R.styleable.TabLayout,
            R.attr.tabStyle,
            R.style.Widget_Cobalt_TabLayout
        )
        val tabAttrResId = tabAttrs.getResourceId(
            24,
            R.style.TextAppearance_Design_Tab
        )
        TextViewCompat.setTextAppearance(title, tabAttrResId)
        // The TypedArray must be recycled once the resource id has been read.
        tabAttrs.recycle()

        orientation = VERTICAL
        gravity = 4
        setBackgroundColor(Color.TRANSPARENT)
        minimumWidth = resources.getDimensionPixelSize(R.dimen.date_picker_tab_min_width)
    }

    fun setTitle(titleResId: Int) {
        // Kept so that setDate(null) can restore this title later.
        this.titleResId = titleResId
        title.setText(this.titleResId)
    }

    fun setDate(date: Date?) {
        if (date != null) {
            // Display today relative when applicable
            title.text = if (DateUtils.isToday(date.time)) context.getString(R.string.search_date_picker_today) else AppDateUtils.formatLocaleDate(
                context,
                date,
                "EEE d MMM"
            )
            value.text = AppDateUtils.formatTime(context, date)
        } else {
            title.setText(titleResId)
            value.setText(R.string.search_date_picker_empty)
        }
    }
}
