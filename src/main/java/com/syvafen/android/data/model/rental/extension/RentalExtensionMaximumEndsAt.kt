package com.syvafen.android.data.model.rental.extension

import com.syvafen.android.data.model.serialization.OffsetDateTimeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.time.OffsetDateTime

/** The latest end a rental may be extended to when it starts at the start asked about. */
data class RentalExtensionMaximumEndsAt(
    @JsonAdapter(OffsetDateTimeAdapter::class) @SerializedName("maximum_ends_at") val maximumEndDate: OffsetDateTime
)
