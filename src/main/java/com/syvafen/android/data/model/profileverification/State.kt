/*
 * Enumerates the verification states, each with its Gson JSON name. Parcelling writes only the
 * ordinal and reads it back through values().
 */
package com.syvafen.android.data.model.profileverification

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

enum class State: Parcelable {
    @SerializedName("initiated") INITIATED,
    @SerializedName("accepted") ACCEPTED,
    @SerializedName("rejected") REJECTED,
    @SerializedName("manual_processing") MANUAL_PROCESSING,
    @SerializedName("revoked") REVOKED,
    @SerializedName("processing") PROCESSING,
    @SerializedName("discarded") DISCARDED,
    @SerializedName("expired") EXPIRED;

    companion object CREATOR : Parcelable.Creator<State> {
        override fun createFromParcel(parcel: Parcel): State {
            // An int outside 0..7 throws ArrayIndexOutOfBoundsException, so writer and reader must
            // share this constant order. EXPIRED, for example, travels as 7.
            return State.values()[parcel.readInt()]
        }

        override fun newArray(size: Int): Array<State?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(this.ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }
}
