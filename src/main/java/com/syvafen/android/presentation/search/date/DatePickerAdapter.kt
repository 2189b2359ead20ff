/*
 * Supplies a two-page pager of DatePicker views, with page 0 for the start and page 1 for the end,
 * and mirrors their dates into DateCustomTab headers. startDate and endDate hold the last
 * committed values. Pickers are built from these values, or from defaults (the next half hour, and
 * one hour after that), and the set methods copy picker values back. The stored dates and
 * maxLeadTime are carried through saveState and restoreState.
 */
package com.syvafen.android.presentation.search.date

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.viewpager.widget.PagerAdapter
import com.zalnorex.voiturelib.R
import java.util.Calendar
import java.util.Date

class DatePickerAdapter(private val context: Context,
                        private var startDate: Date?,
                        private var endDate: Date?,
                        private var maxLeadTime: Int,
                        private val onWrongDateCallback: DatePicker.OnWrongDateCallback,
                        private val onDateChangedListener: DatePicker.OnDateChangedListener) : PagerAdapter() {
	private var startPicker: DatePicker? = null
	private var endPicker: DatePicker? = null
	private var startTab: DateCustomTab? = null
	private var endTab: DateCustomTab? = null
	private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

	override fun getCount() = 2

	override fun isViewFromObject(view: View, `object`: Any): Boolean {
		return view == `object`
	}

	override fun instantiateItem(container: ViewGroup, position: Int): Any {
		val view = layoutInflater.inflate(R.layout.view_date_picker, container, false) as DatePicker
		val newStartDate = startDate ?: getDefaultStartDate()
		val newEndDate = endDate ?: getDefaultEndDate(newStartDate)
		// setMaxLeadTime comes first because it resets the wheels. The end picker then needs its
		// end flag, then its minimum, then its date, since each step relies on or resets what came
		// before.
		view.setMaxLeadTime(maxLeadTime)
		if (position == 0) {
			startPicker = view.also { picker ->
				picker.id = R.id.date_picker_start
				picker.date = newStartDate
				picker.setOnWrongDateCallback(onWrongDateCallback)
				picker.setOnDateChangedListener(onDateChangedListener)
			}
		} else {
			endPicker = view.also { picker ->
				picker.id = R.id.date_picker_end
				picker.setIsEndPicker(true)
				picker.setMinDate(newStartDate)
				picker.date = newEndDate
				picker.setOnWrongDateCallback(onWrongDateCallback)
				picker.setOnDateChangedListener(onDateChangedListener)
			}
		}
		container.addView(view)
		return view
	}

	/**
	 * Reads the live picker dates, so both pages must have been instantiated.
	 */
	override fun saveState(): Parcelable? {
		return bundleOf("EXTRA_START_DATE" to startPicker!!.date,
			            "EXTRA_END_DATE" to endPicker!!.date,
			            "EXTRA_MAX_LEAD_TIME" to maxLeadTime)
	}

	override fun restoreState(savedState: Parcelable?, loader: ClassLoader?) {
		(savedState as Bundle?)?.let {
			startDate = it.getSerializable("EXTRA_START_DATE") as Date?
			endDate = it.getSerializable("EXTRA_END_DATE") as Date?
			maxLeadTime = it.getInt("EXTRA_MAX_LEAD_TIME")
		}
	}

	/**
	 * Keeps the tab so the set, reset and update methods can refresh its label.
	 */
	fun getTabView(position: Int): View {
		val view = DateCustomTab(context).apply {
			setTitle(tabTitles[position])
			if (position == 0) {
				setDate(startDate)
				startTab = this
			} else {
				setDate(endDate)
				endTab = this
			}
		}
		return view
	}

	/**
	 * Copies the start picker's current date into the stored value and its tab. Returns the stored
	 * value even when no picker exists yet.
	 */
	fun setStartDate(): Date? {
		startPicker?.let {
			startDate = it.date
			startTab?.setDate(startDate)
		}
		return startDate
	}

	fun setEndDate(): Date? {
		endPicker?.let {
			endDate = it.date
			endTab?.setDate(endDate)
		}
		return endDate
	}

	fun getEndDate() =
			endPicker?.date

	/**
	 * Needs a non-null startDate. The picker moves to one hour after it, while the stored and
	 * shown end date stay null.
	 */
	fun resetEndDate() {
		endDate = null
		endPicker?.apply {
			date = getDefaultEndDate(startDate!!)
		}
		endTab?.setDate(endDate)
	}

	/**
	 * The end picker's minimum is set before its date because setMinDate resets its day wheel.
	 */
	fun updateDisplayDate() {
		startTab?.setDate(startDate)
		startDate?.let {
			startPicker?.date = it
			endPicker?.setMinDate(it)
		}
		endDate?.let {
			endPicker?.date = it
		}
		endTab?.setDate(endDate)
	}

	/**
	 * Rounds up to the next half hour: 10:12 gives 10:30, and 10:47 gives 11:00.
	 */
	private fun getDefaultStartDate(): Date {
		val calendar = Calendar.getInstance().apply {
			time = Date()
			if (get(Calendar.MINUTE) < 30) {
				set(Calendar.MINUTE, 30)
			} else {
				set(Calendar.MINUTE, 0)
				add(Calendar.HOUR, 1)
			}
			set(Calendar.SECOND, 0)
			set(Calendar.MILLISECOND, 0)
		}
		return calendar.time
	}

	private fun getDefaultEndDate(startDate: Date): Date {
		return Calendar.getInstance().apply {
			time = startDate
			add(Calendar.MINUTE, 60)
		}.time
	}


	companion object {
		private val tabTitles = intArrayOf(R.string.search_date_picker_start_date_label, R.string.search_date_picker_end_date_label)
	}
}
