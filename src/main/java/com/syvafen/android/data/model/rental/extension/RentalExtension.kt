package com.syvafen.android.data.model.rental.extension

import android.os.Parcelable
import com.syvafen.android.data.model.serialization.OffsetDateTimeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.time.OffsetDateTime
import java.util.TimeZone

/**
 * The bounds within which a rental may be moved or extended (RentalRepository.getExtension).
 * maximumStartDate and minimumEndDate are not sent: the picker sets them after loading, pinning a
 * start that can't be postponed and an end that can't be advanced.
 */
@Parcelize
data class RentalExtension(
    @JsonAdapter(OffsetDateTimeAdapter::class) @SerializedName("starts_at") val startDate: OffsetDateTime,
    @JsonAdapter(OffsetDateTimeAdapter::class) @SerializedName("ends_at") val endDate: OffsetDateTime,
    @JsonAdapter(OffsetDateTimeAdapter::class) @SerializedName("minimum_starts_at") val minimumStartDate: OffsetDateTime,
    @JsonAdapter(OffsetDateTimeAdapter::class) @SerializedName("maximum_ends_at") val maximumEndDate: OffsetDateTime,
    @SerializedName("can_postpone_starts_at") val canPostponeStartsAt: Boolean = false,
    @SerializedName("can_advance_ends_at") val canAdvanceEndsAt: Boolean = false,
    @SerializedName("can_change_both_starts_at_ends_at") val canChangeBothStartDateEndDate: Boolean = false,
    @SerializedName("daily_schedule") val dailySchedule: List<DailySchedule> = emptyList(),
    @SerializedName("time_zone") val timeZone: TimeZone,
    @SerializedName("time_picker_interval_minutes") val timePickerIntervalMinutes: Int,
    @Transient var maximumStartDate: OffsetDateTime? = null,
    @Transient var minimumEndDate: OffsetDateTime? = null
) : Parcelable
