/*
 * Carries an earnings estimate parsed by Gson: display strings, an action URL, an optional Alert,
 * an info message, an action, an optional InfoBifurcation and an optional force-webview Boolean.
 * It moves these values through a Parcel. Every field is nullable. writeString and readString
 * carry null for the strings, while the InfoBifurcation and the Boolean each need an explicit
 * presence int. createFromParcel reads the fields in exactly the order writeToParcel writes them,
 * so the two must change together.
 */
package com.syvafen.android.data.model.estimator

import android.os.Parcel
import android.os.Parcelable
import com.raltatia.cobalt.model.Alert
import com.google.gson.annotations.SerializedName

data class EarningsEstimation(
        @SerializedName("display_estimated_earnings") val displayEstimatedEarnings: String?,
        @SerializedName("display_period") val displayPeriod: String?,
        @SerializedName("action_url") val actionUrl: String?,
        @SerializedName("alert") val alert: Alert?,
        @SerializedName("info_message") val infoMessage: String?,
        @SerializedName("action") val action: String?,
        @SerializedName("display_bifurcation") val infoBifurcation: InfoBifurcation?,
        @SerializedName("force_webview") val forceWebview: Boolean?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(displayEstimatedEarnings)
        writeString(displayPeriod)
        writeString(actionUrl)
        // writeParcelable stores the Alert with its class name so readParcelable can find its
        // Creator. A null Alert reads back as null.
        writeParcelable(alert, flags)
        writeString(infoMessage)
        writeString(action)
        // Presence flag: the value 1 is followed by the InfoBifurcation's own fields, while 0
        // stands alone when it is null.
        if (infoBifurcation != null) {
            writeInt(1)
            infoBifurcation.writeToParcel(this, flags)
        } else {
            writeInt(0)
        }
        // The nullable Boolean takes two ints when present and one when absent: true is written as
        // 1, 1; false as 1, 0; null as 0.
        if (forceWebview != null) {
            writeInt(1)
            writeInt(if (forceWebview) 1 else 0)
        } else {
            writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<EarningsEstimation> {
        override fun createFromParcel(source: Parcel): EarningsEstimation = with(source) {
            // Arguments are evaluated left to right, so each read consumes the slot its matching
            // write produced.
            EarningsEstimation(
                    readString(),
                    readString(),
                    readString(),
                    readParcelable(EarningsEstimation::class.java.classLoader),
                    readString(),
                    readString(),
                    if (readInt() == 0) {
                        null
                    } else {
                        InfoBifurcation.CREATOR.createFromParcel(this)
                    },
                    if (readInt() == 0) {
                        null
                    } else {
                        // The second int is 1 or 0 here. Any nonzero value reads back as true, so
                        // both Booleans round-trip exactly.
                        readInt() != 0
                    }
            )
        }

        override fun newArray(size: Int): Array<EarningsEstimation?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EarningsEstimation> = Creator()
    }
}
