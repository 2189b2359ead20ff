package com.syvafen.android.data.model.payment

import android.os.Parcelable
import com.syvafen.android.data.model.car.Car
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The order being paid: the car, the dates and distance (as sent back for the consistency check
 * and as displayed), the country, the driver, and whether it is a connected (open) car booked
 * instantly.
 */
@Parcelize
data class OrderSection(
    @SerializedName("order_id") val orderId: Long? = null,
    @SerializedName("car") val car: Car? = null,
    @SerializedName("starts_at") val startsAt: String? = null,
    @SerializedName("ends_at") val endsAt: String? = null,
    @SerializedName("distance") val distance: Int? = null,
    @SerializedName("mileage_package_distance") val mileagePackageDistance: Int? = null,
    @SerializedName("country") val country: String? = null,
    @SerializedName("display_starts_at") val displayStartsAt: String? = null,
    @SerializedName("display_ends_at") val displayEndsAt: String? = null,
    @SerializedName("display_distance") val displayDistance: String? = null,
    @SerializedName("driver_full_name") val driverFullName: String? = null,
    @SerializedName("is_open") val isOpen: Boolean? = null,
    @SerializedName("is_instant_bookable") val isInstantBookable: Boolean? = null
) : Parcelable
