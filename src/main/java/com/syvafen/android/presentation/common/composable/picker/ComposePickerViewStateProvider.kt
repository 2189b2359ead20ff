/*
 * Locates the list position nearest a target date or time of day. It prefers an exact match, then
 * the first later entry, then the last earlier one, and falls back to 0.
 */
package com.syvafen.android.presentation.common.composable.picker

import com.syvafen.android.utils.DateUtils
import java.time.LocalDate
import java.time.OffsetDateTime

interface ComposePickerViewStateProvider {

	/**
	 * Returns the index of [target] in [list], or the best matching date index
	 * when [target] does not strictly match any of the provided dates.
	 */
	fun findNearestDateIndex(target: LocalDate, list: Collection<LocalDate>): Int {
		val foundIndex = list.indexOf(target)

		if (foundIndex != -1) {
			return foundIndex
		} else {
			val toIndex = list.indexOfFirst { it > target }

			if (toIndex != -1) {
				return toIndex
			} else {
				val availableReversed = list.reversed()
				val fromIndex = availableReversed.indexOfFirst { it < target }

				if (fromIndex != -1) {
					// Maps the reversed-list position back. For [Mar 1, Mar 5] and target Mar 9,
					// reversed index 0 becomes 2 - 1 - 0 = 1.
					return list.size - 1 - fromIndex
				} else {
					// Only an empty list reaches here, since every date is equal to, after or
					// before the target.
					return 0
				}
			}
		}
	}

	/**
	 * Compares only toSecondOfDay values, so the date part is ignored. The first entry at or after
	 * the target's second wins, which also covers an exact match.
	 */
	fun findNearestTimeIndex(
		target: OffsetDateTime,
		list: List<OffsetDateTime>,
	): Int {
		val toIndex =
			list.indexOfFirst { with(DateUtils) { it.toSecondOfDay() >= target.toSecondOfDay() } }

		if (toIndex != -1) {
			return toIndex
		} else {
			val availableReversed = list.reversed()
			val fromIndex =
				availableReversed.indexOfFirst { with(DateUtils) { it.toSecondOfDay() < target.toSecondOfDay() } }

			if (fromIndex != -1) {
				return list.size - 1 - fromIndex
			} else {
				// Only an empty list reaches here, since every second-of-day value is either at or
				// after the target or before it.
				return 0
			}
		}
	}
}
