/*
 * Builds a search bar card with a date section and an address section, and reports taps on them
 * through a SearchListener. XML attributes set the address hint, the address icon, whether the
 * date section is shown and an optional address background. Each section switches between a
 * placeholder and filled views. Its icon is disabled while the section is empty, enabled by
 * setStartDate or setAddress, and disabled again by the clear methods. Passing null for both
 * values to a setter clears that section.
 */
package com.syvafen.android.presentation.search.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.zalnorex.voiturelib.R
import com.syvafen.android.utils.DateUtils
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide
import com.google.android.material.card.MaterialCardView
import java.util.Date

class SearchBarView(context: Context, attributeSet: AttributeSet?) :
    MaterialCardView(context, attributeSet) {

    interface SearchListener {
        fun onDateClick()
        fun onAddressClick()
    }

    private val startDateView: TextView by bind(R.id.search_bar_start_date)
    private val endDateView: TextView by bind(R.id.search_bar_end_date)
    private val addressFirstLine: TextView by bind(R.id.search_bar_address_first_line)
    private val addressSecondLine: TextView by bind(R.id.search_bar_address_second_line)
    private val datePlaceholder: TextView by bind(R.id.search_bar_date_placeholder)
    private val addressPlaceholder: TextView by bind(R.id.search_bar_address_placeholder)
    private val addressIcon: ImageView by bind(R.id.search_bar_address_ic)
    private val dateIcon: ImageView by bind(R.id.search_bar_date_ic)
    private val dateLayout: ConstraintLayout by bind(R.id.search_bar_date)
    private val searchBarAddress: ConstraintLayout by bind(R.id.search_bar_address)
    private val searchBarDate: ConstraintLayout by bind(R.id.search_bar_date)

    /**
     * These hold the last dates set, and clearDate resets both together.
     */
    private var startDate: Date? = null
    private var endDate: Date? = null

    /**
     * Taps made before a listener is registered, or after it is set to null, are ignored.
     */
    private var searchListener: SearchListener? = null

    init {
        inflate(context, R.layout.view_search_bar, this)
        // Both icons start disabled because the view is empty until a date or address is set.
        dateIcon.isEnabled = false
        addressIcon.isEnabled = false
        // Attribute indices within R.styleable.SearchBarView
        val styledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.SearchBarView)
        addressPlaceholder.text = styledAttributes.getText(R.styleable.SearchBarView_searchBarAddressHint)
        addressIcon.setImageDrawable(styledAttributes.getDrawable(R.styleable.SearchBarView_searchBarAddressIcon))
        // This defaults to true, so the date section is shown when the attribute is missing.
        val dateVisibility = styledAttributes.getBoolean(R.styleable.SearchBarView_searchBarDateVisible, true)
        this.dateLayout.visibility = if (dateVisibility) View.VISIBLE else View.GONE

        // This defaults to false, so the address section keeps the layout's background unless the
        // attribute asks for another.
        val addressBackground = styledAttributes.getBoolean(R.styleable.SearchBarView_searchBarAddressBackground, false)
        if (addressBackground) {
            this.searchBarAddress.background = ContextCompat.getDrawable(context, R.drawable.bkg_estimator_item)
        }

        this.searchBarAddress.setOnClickListener {
            searchListener?.onAddressClick()
        }

        this.searchBarDate.setOnClickListener {
            searchListener?.onDateClick()
        }

        // The TypedArray is recycled only after every attribute has been read, because reading
        // from it after recycle is not allowed.
        styledAttributes.recycle()
    }

    /**
     * If only one date is null, that side keeps whatever it showed before and is not cleared. For
     * example, calling this with a date and null updates only the start date.
     */
    fun setStartDateAndEndDate(startDate: Date?, endDate: Date?) {
        if (startDate == null && endDate == null) {
            clearDate()
        } else {
            if (startDate != null) setStartDate(startDate)
            if (endDate != null) setEndDate(endDate)
        }
    }

    /**
     * Only a start date hides the placeholder and enables the icon; setEndDate alone shows the end
     * date without changing either.
     */
    fun setStartDate(date: Date) {
        startDate = date
        startDateView.text = buildDateSpannable(date)

        startDateView.visibility = View.VISIBLE
        // INVISIBLE keeps the placeholder's space, so the layout does not shift while it is
        // hidden.
        datePlaceholder.visibility = View.INVISIBLE
        dateIcon.isEnabled = true
    }

    fun setEndDate(date: Date) {
        endDate = date
        endDateView.text = buildDateSpannable(date)

        endDateView.visibility = View.VISIBLE
    }

    /**
     * Both lines null means clear; otherwise the placeholder is hidden and each line is passed to
     * setTextOrHide.
     */
    fun setAddress(firstAddressLine: String?, secondAddressLine: String?) {
        if (firstAddressLine == null && secondAddressLine == null) {
            clearAddress()
        } else {
            addressPlaceholder.visibility = View.GONE
            addressFirstLine.setTextOrHide(firstAddressLine)
            addressSecondLine.setTextOrHide(secondAddressLine)
            addressIcon.isEnabled = true
        }
    }

    /**
     * Joins the day and time with a space, then styles only the time part with a text appearance
     * and a subdued colour. For example, "05 Mar 14:30" gets spans from index 7 to 12. indexOf
     * returns the first place the time text appears.
     */
    private fun buildDateSpannable(date: Date): Spannable {
        val day = DateUtils.formatLocaleDate(context, date, "dd MMM")
        val time = DateUtils.formatTime(context, date)
        val text = "$day $time"

        val sb = SpannableStringBuilder(text)
        val tas = TextAppearanceSpan(context, R.style.TextAppearance_Cobalt_Body_Medium)
        val start = text.indexOf(time)
        sb.setSpan(tas, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_subdued)), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return sb
    }

    /**
     * Returns the date section to its placeholder state. The date views are made INVISIBLE rather
     * than GONE, matching setStartDate.
     */
    private fun clearDate() {
        startDate = null
        endDate = null
        startDateView.visibility = View.INVISIBLE
        endDateView.visibility = View.INVISIBLE
        datePlaceholder.visibility = View.VISIBLE
        dateIcon.isEnabled = false
    }

    /**
     * The address lines are made GONE here, unlike the date views, so they take no space while the
     * placeholder shows.
     */
    private fun clearAddress() {
        addressFirstLine.text = null
        addressSecondLine.text = null
        addressPlaceholder.visibility = View.VISIBLE
        addressFirstLine.visibility = View.GONE
        addressSecondLine.visibility = View.GONE
        addressIcon.isEnabled = false
    }

    fun setSearchListener(searchListener: SearchListener?) {
        this.searchListener = searchListener
    }

}
