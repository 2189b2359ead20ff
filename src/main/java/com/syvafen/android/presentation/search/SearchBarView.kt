/*
 * SearchBarView is a card that inflates its own layout and shows two tappable blocks, a date range
 * and an address. Taps on either block go to an optional SearchListener. The set methods fill the
 * labels, hide the matching placeholder and tint the block's icon blue. The clear methods bring
 * the placeholder back and tint the icon grey again. Dates are turned into styled text by
 * buildDateSpannable, and the last dates set are kept in startDate and endDate.
 */
package com.syvafen.android.presentation.search

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.ButterKnife
import butterknife.OnClick
import com.syvafen.android.R
import com.syvafen.android.util.DateUtils
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide
import java.util.Date

class SearchBarView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CardView(context, attrs, defStyleAttr) {

    private val startDateView by bind<TextView>(R.id.time_from_label)
    private val endDateView by bind<TextView>(R.id.time_to_label)
    private val addressFirstLine by bind<TextView>(R.id.current_address_first_line_label)
    private val addressSecondLine by bind<TextView>(R.id.current_address_second_line_label)
    private val datePlaceholder by bind<TextView>(R.id.date_label)
    private val addressPlaceholder by bind<TextView>(R.id.address_label)
    private val addressIcon by bind<ImageView>(R.id.address_image)
    private val dateIcon by bind<ImageView>(R.id.date_image)

    private var startDate: Date? = null
    private var endDate: Date? = null

    private var searchListener: SearchListener? = null

    init {
        // Passing this as the root attaches the inflated children straight into the card, so
        // searchBarView is the card itself. ButterKnife then wires the @OnClick methods below to
        // the block ids in that layout.
        val searchBarView = CardView.inflate(context, R.layout.search_bar_view, this)
        ButterKnife.bind(searchBarView)
    }

    @OnClick(R.id.search_address_block)
    fun onAddressClick() {
        // If no listener has been set, the tap does nothing.
        searchListener?.onAddressClick()
    }

    @OnClick(R.id.search_date_block)
    fun onDateClick() {
        searchListener?.onDateClick()
    }

    fun setSearchListener(searchListener: SearchListener?) {
        this.searchListener = searchListener
    }

    // The placeholder becomes INVISIBLE rather than GONE, so the date block keeps its size when it
    // switches to the filled state.
    fun setStartDate(date: Date) {
        this.startDate = date
        startDateView.text = buildDateSpannable(date)
        startDateView.visibility = View.VISIBLE
        datePlaceholder.visibility = View.INVISIBLE
        dateIcon.setColorFilter(ContextCompat.getColor(context, R.color.blue))
    }

    // Only the end label is shown here; the placeholder and the icon tint are changed only by
    // setStartDate and clearDate.
    fun setEndDate(date: Date) {
        this.endDate = date
        endDateView.text = buildDateSpannable(date)
        endDateView.visibility = View.VISIBLE
    }

    // The second line joins whichever parts are present. For example, "Lyon" with "France" gives
    // "Lyon, France", a country alone gives "France", and two nulls give an empty string.
    fun setAddressWithCityAndCountry(address: String, city: String?, country: String?) {
        val secondLine = StringBuilder()
        if (city != null) {
            secondLine.append(city)
        }
        if (country != null) {
            if (city != null) {
                secondLine.append(", ")
            }
            secondLine.append(country)
        }
        setAddress(address, secondLine.toString())
    }

    fun setAddress(firstLine: String?, secondLine: String?) {
        // Unlike the date placeholder, the address placeholder is removed from layout with GONE.
        addressPlaceholder.visibility = View.GONE
        addressFirstLine.setTextOrHide(firstLine)
        addressSecondLine.setTextOrHide(secondLine)
        addressIcon.setColorFilter(ContextCompat.getColor(context, R.color.blue))
    }

    // Day and month followed by the hour, the hour part styled separately
    private fun buildDateSpannable(date: Date): Spannable {
        val formattedDateStart = DateUtils.formatLocaleDate(context, date, "dd MMM")
        val hourString = DateUtils.formatLocaleDate(context, date, "H':'mm")
        val dateText = "$formattedDateStart $hourString"

        val stringBuilder = SpannableStringBuilder(dateText)
        // The span runs from the first index of hourString to the end of the text. For example,
        // "05 Mar 9:07" styles only "9:07"; the pattern "H" gives no leading zero on the hour.
        stringBuilder.setSpan(TextAppearanceSpan(context, R.style.TextSearch_Date_Hour), dateText.indexOf(hourString), dateText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return stringBuilder

    }

    fun clearDate() {
        this.startDate = null
        this.endDate = null

        startDateView.visibility = View.INVISIBLE
        endDateView.visibility = View.INVISIBLE
        datePlaceholder.visibility = View.VISIBLE

        dateIcon.setColorFilter(ContextCompat.getColor(context, R.color.greySearchBar))
    }

    // This undoes setAddress: it empties and hides both lines, shows the placeholder and tints the
    // icon grey.
    fun clearAddress() {
        addressFirstLine.text = null
        addressSecondLine.text = null
        addressPlaceholder.visibility = View.VISIBLE
        addressFirstLine.visibility = View.GONE
        addressSecondLine.visibility = View.GONE

        addressIcon.setColorFilter(ContextCompat.getColor(context, R.color.greySearchBar))
    }

    interface SearchListener {
        fun onDateClick()

        fun onAddressClick()
    }
}
