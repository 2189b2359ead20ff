/*
 * Holds one earnings estimate (display strings, an action URL, an optional Alert and an info
 * message), filled by Gson from the JSON keys named in the annotations, and flattens itself into
 * an Android Parcel. The Parcel constructor has to read fields in exactly the order writeToParcel
 * writes them: three strings, a presence int that may be followed by the Alert's own fields, then
 * the info message.
 */
package com.syvafen.android.data.model.estimator

import android.os.Parcel
import android.os.Parcelable

import com.syvafen.android.data.model.common.Alert
import com.google.gson.annotations.SerializedName

data class EarningsEstimationsCompute(@SerializedName("display_estimated_earnings") val displayEstimatedEarnings: String?,
                                      @SerializedName("display_period") val displayPeriod: String?,
                                      @SerializedName("action_url") val actionUrl: String?,
                                      @SerializedName("alert") val alert: Alert?,
                                      @SerializedName("info_message") val infoMessage: String?) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt().let {
                val alertValue: Alert?
                if (it != 0) {
                    alertValue = Alert.CREATOR.createFromParcel(parcel)
                } else {
                    alertValue = null
                }
                alertValue
            },
            parcel.readString()) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(displayEstimatedEarnings)
        parcel.writeString(displayPeriod)
        parcel.writeString(actionUrl)
        // Alert is written inline with no null marker of its own, so this 1 or 0 is what lets the
        // constructor tell a missing alert from a present one.
        alert.let {
            if (alert != null) {
                parcel.writeInt(1)
                alert.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
        }
        parcel.writeString(infoMessage)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EarningsEstimationsCompute> {
            override fun createFromParcel(parcel: Parcel): EarningsEstimationsCompute {
                return EarningsEstimationsCompute(parcel)
            }

            override fun newArray(size: Int): Array<EarningsEstimationsCompute?> {
                return arrayOfNulls(size)
            }
        }
    }
}
