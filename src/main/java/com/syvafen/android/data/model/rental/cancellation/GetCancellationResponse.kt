/*
 * Models the server's cancellation quote, including rates, fees, threshold, case and rental, as
 * Gson-mapped strings. It can travel between Android components as a Parcelable. Parcel writing
 * and the Parcel constructor must handle the same fields in the same order, with the rental last.
 * Equality and hashing cover every field, including the rental.
 */
package com.syvafen.android.data.model.rental.cancellation

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class GetCancellationResponse(
    @SerializedName("current_cancellation_rate")
    val currentCancellationRate: String,
    @SerializedName("new_cancellation_rate")
    val newCancellationRate: String,
    @SerializedName("fees_amount")
    val feesAmount: String,
    @SerializedName("late_fees_amount")
    val lateFeesAmount: String,
    @SerializedName("cancellation_rate_threshold")
    val cancellationRateThreshold: String,
    @SerializedName("cancellation_case")
    val cancellationCase: CancellationCase,
    @SerializedName("rental_starting_limit_in_hours")
    val rentalStartingLimitInHours: String,
    @SerializedName("rental")
    val rental: RentalResponse
) : Parcelable {
    /**
     * Reads fields back in exactly the order writeToParcel wrote them. A null string throws
     * through !!, and an unknown case name makes valueOf throw IllegalArgumentException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        CancellationCase.valueOf(parcel.readString()!!),
        parcel.readString()!!,
        RentalResponse.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.currentCancellationRate)
        parcel.writeString(this.newCancellationRate)
        parcel.writeString(this.feesAmount)
        parcel.writeString(this.lateFeesAmount)
        parcel.writeString(this.cancellationRateThreshold)
        // The enum travels as its constant name, for example GRACE_PERIOD, not its JSON string, so
        // valueOf can restore it.
        parcel.writeString(this.cancellationCase.name)
        parcel.writeString(this.rentalStartingLimitInHours)
        // The rental is written inline with no class header, so reading relies on
        // RentalResponse.CREATOR and on it being last.
        rental.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetCancellationResponse) return false

        if (currentCancellationRate != other.currentCancellationRate) return false
        if (newCancellationRate != other.newCancellationRate) return false
        if (feesAmount != other.feesAmount) return false
        if (lateFeesAmount != other.lateFeesAmount) return false
        if (cancellationRateThreshold != other.cancellationRateThreshold) return false
        if (cancellationCase != other.cancellationCase) return false
        if (rentalStartingLimitInHours != other.rentalStartingLimitInHours) return false
        if (rental != other.rental) return false

        return true
    }

    /**
     * Combines every field hash with the factor 31, in declaration order, matching the fields
     * compared in equals.
     */
    override fun hashCode(): Int {
        var result = currentCancellationRate.hashCode()
        result = 31 * result + newCancellationRate.hashCode()
        result = 31 * result + feesAmount.hashCode()
        result = 31 * result + lateFeesAmount.hashCode()
        result = 31 * result + cancellationRateThreshold.hashCode()
        result = 31 * result + cancellationCase.hashCode()
        result = 31 * result + rentalStartingLimitInHours.hashCode()
        result = 31 * result + rental.hashCode()
        return result
    }

    override fun toString(): String {
        return "GetCancellationResponse(currentCancellationRate=$currentCancellationRate, newCancellationRate=$newCancellationRate, feesAmount=$feesAmount, lateFeesAmount=$lateFeesAmount, cancellationRateThreshold=$cancellationRateThreshold, cancellationCase=$cancellationCase, rentalStartingLimitInHours=$rentalStartingLimitInHours, rental=$rental)"
    }

    /**
     * Android finds this companion by the name CREATOR to rebuild instances. newArray returns
     * slots that start as null.
     */
    companion object CREATOR : Parcelable.Creator<GetCancellationResponse> {
        override fun createFromParcel(parcel: Parcel): GetCancellationResponse {
            return GetCancellationResponse(parcel)
        }

        override fun newArray(size: Int): Array<GetCancellationResponse?> {
            return arrayOfNulls(size)
        }
    }
}
