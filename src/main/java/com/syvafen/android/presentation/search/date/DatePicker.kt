/*
 * Lets the user choose a day and a half-hour slot on NumberPicker wheels, and converts between
 * wheel positions and a Date. Day positions count from today. On an end picker they are shifted by
 * deltaDays, so position 0 is the day of minDate. Each wheel change runs checkDate, which either
 * pulls a date below minDate back to minDate and reports it, or notifies onDateChangedListener.
 * Set the end flag, then the minimum, then the date, because setMinDate and setMaxLeadTime reset
 * the day wheel.
 */
package com.syvafen.android.presentation.search.date

import android.content.Context
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.zalnorex.voiturelib.R
import com.syvafen.android.utils.DateUtils
import com.shawnlin.numberpicker.NumberPicker
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DatePicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
	private val today = Date()
	private var minDate = DateUtils.roundDownToHalfHour(Date())
	/**
	 * Days from today to minDate, set by setMinDate; only the end picker adds it to day positions.
	 */
	private var deltaDays: Int = 0
	private var isEndPicker: Boolean = false
	private var onDateChangedListener: OnDateChangedListener? = null
	private var onWrongDateCallback: OnWrongDateCallback? = null
	private var maxLeadTime: Int = 0

	private val dayPicker: NumberPicker
	private val hourPicker: NumberPicker
	private val minutePicker: NumberPicker
	private val amPmPicker: NumberPicker

	private val is24HourFormat: Boolean
		get() = DateFormat.is24HourFormat(context)

	var date: Date
		get() {
			val calendar = Calendar.getInstance()
			// For example, an end picker with the day wheel at 2 and deltaDays 1 gives three days
			// after today.
			calendar.add(Calendar.DAY_OF_MONTH, dayPicker.value + if (isEndPicker) deltaDays else 0)
			if (is24HourFormat) {
				calendar.set(Calendar.HOUR_OF_DAY, hourPicker.value)
			} else {
				// Calendar.HOUR runs from 0 to 11, so wheel value 12 becomes 0: 12 AM is midnight
				// and 12 PM is noon.
				calendar.set(Calendar.HOUR, if (hourPicker.value == 12) 0 else hourPicker.value)
				calendar.set(Calendar.AM_PM, if (amPmPicker.value == 0) Calendar.AM else Calendar.PM)
			}
			calendar.set(Calendar.MINUTE, if (minutePicker.value == 0) 0 else 30)
			calendar.set(Calendar.SECOND, 0)
			calendar.set(Calendar.MILLISECOND, 0)
			return calendar.time
		}
		set(date) {
			// Dates before minDate are ignored and leave the wheels untouched. The day position is
			// measured from minDate, which matches the getter's today-plus-deltaDays base on an
			// end picker.
			if (date.after(minDate) || date == minDate) {
				val calendar = Calendar.getInstance()
				calendar.time = date
				val deltaDays = DateUtils.getDaysBetween(minDate, date)
				dayPicker.setValue(deltaDays)
				if (is24HourFormat) {
					hourPicker.value = calendar.get(Calendar.HOUR_OF_DAY)
				} else {
					hourPicker.value = calendar.get(Calendar.HOUR)
					amPmPicker.value = if (calendar.get(Calendar.AM_PM) == Calendar.AM) 0 else 1
				}
				// Any non-zero minute selects the :30 slot, so both 10:10 and 10:45 read back as
				// 10:30.
				minutePicker.setValue(if (calendar.get(Calendar.MINUTE) == 0) 0 else 1)
			}
		}

	init {
		val rootView = View.inflate(context, R.layout.view_date_picker_layout, this)
		dayPicker = rootView.findViewById(R.id.date_picker_day)
		hourPicker = rootView.findViewById(R.id.date_picker_hour)
		minutePicker = rootView.findViewById(R.id.date_picker_minute)
		amPmPicker = rootView.findViewById(R.id.date_picker_am_pm)

		orientation = LinearLayout.HORIZONTAL
		if (is24HourFormat) {
			amPmPicker.visibility = View.GONE
			weightSum = 5.0f
		} else {
			weightSum = 6.0f
		}
		initHourPicker()
	}

	fun setMaxLeadTime(maxLeadTime: Int) {
		// Re-running initHourPicker rebuilds the day range and puts the day, minute and AM/PM
		// wheels back on position 0, so call this before assigning date.
		this.maxLeadTime = maxLeadTime
		initHourPicker()
	}

	fun setMinDate(minDate: Date) {
		val calendar = Calendar.getInstance()
		calendar.time = minDate
		calendar.set(Calendar.SECOND, 0)
		calendar.set(Calendar.MILLISECOND, 0)
		// The end picker's minimum lies half an hour after the given start, so an end never equals
		// its start; setIsEndPicker(true) must come first.
		if (isEndPicker) {
			calendar.add(Calendar.MINUTE, 30)
		}
		this.minDate = calendar.time
		this.deltaDays = DateUtils.getDaysBetween(today, this.minDate)
		initDayPicker()
	}

	private fun initHourPicker() {
		initDayPicker()

		hourPicker.apply {
			minValue = if (is24HourFormat) 0 else 1
			maxValue = if (is24HourFormat) 23 else 12
			wheelItemCount = 5
			wrapSelectorWheel = true
			setOnValueChangedListener { picker, _, _ -> checkDate(picker) }
		}

		val displayedValues = arrayOf("00", "30")

		minutePicker.apply {
			minValue = 0
			maxValue = 1
			value = 0
			wheelItemCount = 5
			setDisplayedValues(displayedValues)
			setOnValueChangedListener { picker, _, _ -> checkDate(picker) }
		}

		val amPmStrings = DateFormatSymbols.getInstance(Locale.getDefault()).amPmStrings.toList().toTypedArray()

		amPmPicker.apply {
			minValue = 0
			maxValue = amPmStrings.size - 1
			value = 0
			wheelItemCount = 5
			setDisplayedValues(amPmStrings)
			setOnValueChangedListener { picker, _, _ -> checkDate(picker) }
		}
	}

	private fun initDayPicker() {
		dayPicker.apply {
			value = 0
			minValue = 0
			maxValue = maxLeadTime
			wheelItemCount = 5
			wrapSelectorWheel = false
			// Labels each position with its day, using the getter's offset rule, and shows the
			// today string for the current day.
			formatter = NumberPicker.Formatter { value ->
				val calendar = Calendar.getInstance()
				calendar.add(Calendar.DAY_OF_MONTH, value + if (isEndPicker) deltaDays else 0)
				val date = calendar.time
				if (android.text.format.DateUtils.isToday(date.time)) {
					context.getString(R.string.search_date_picker_today)
				} else {
					DateUtils.formatLocaleDate(context, date, "EEE d MMM")
				}
			}
			setOnValueChangedListener { picker, _, _ -> checkDate(picker) }
		}
	}

	private fun checkDate(picker: NumberPicker) {
		// Midnight is not offered: hour 0 with :00, which only occurs in 24-hour mode, moves the
		// minute wheel to :30.
		if (hourPicker.value == 0 && minutePicker.value == 0) {
			minutePicker.setValue(1)
		}
		val date = date
		// The branches are checked in order. A start picker below minDate is reset and reports
		// onPastDate. An end picker whose day wheel reached minDate's day with too early a time is
		// reset silently. Any other end date below minDate is reset and reports
		// onEndDateBeforeStartDate. Only dates at or after minDate reach onDateChanged.
		when {
			isInvalidDateAndStartPicker(date) -> {
				this.date = minDate
				onWrongDateCallback?.onPastDate(minDate)
			}
			isValidDate(picker, date) -> this.date = minDate
			isInvalidDate(date) -> {
				this.date = minDate
				onWrongDateCallback?.onEndDateBeforeStartDate()
			}
			else -> onDateChangedListener?.onDateChanged()
		}
	}

	/**
	 * True when the day wheel of the end picker moved onto the minimum day
	 * while the selected time is still earlier than the minimum date.
	 */
	private fun isValidDate(picker: NumberPicker, date: Date) =
			isEndPicker && picker == dayPicker && date < minDate && DateUtils.isSameDay(date, minDate)

	private fun isInvalidDateAndStartPicker(date: Date) =
			isInvalidDate(date) && !isEndPicker

	private fun isInvalidDate(date: Date) =
			date.before(minDate)

	fun setIsEndPicker(isEndPicker: Boolean) {
		this.isEndPicker = isEndPicker
	}

	fun setOnDateChangedListener(onDateChangedListener: OnDateChangedListener) {
		this.onDateChangedListener = onDateChangedListener
	}

	fun setOnWrongDateCallback(onWrongDateCallback: OnWrongDateCallback) {
		this.onWrongDateCallback = onWrongDateCallback
	}

	interface OnDateChangedListener {
		fun onDateChanged()
	}

	/**
	 * Called by checkDate after it has already moved the wheels back to minDate.
	 */
	interface OnWrongDateCallback {
		fun onEndDateBeforeStartDate()
		fun onPastDate(minDate: Date)
	}
}
