package com.syvafen.android.data.model.payment

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * What the driver saw when paying (dates, total, distances, country), sent with the payment so
 * that the server refuses it if the order changed meanwhile.
 */
@Parcelize
data class PaymentConsistency(
    @SerializedName("starts_at") val startsAt: String?,
    @SerializedName("ends_at") val endsAt: String?,
    @SerializedName("total_price") val totalPrice: Double?,
    @SerializedName("distance") val distance: Int?,
    @SerializedName("mileage_package_distance") val mileagePackageDistance: Int?,
    @SerializedName("country") val country: String?
) : Parcelable
