/*
 * Models a face verification for a rental, which Gson fills from snake_case keys and which is
 * passed between components as a Parcelable. The nested State enum and CheckKind parcel themselves
 * as ordinals. FaceVerification writes them through writeParcelable, which records their class
 * names, so createFromParcel reads them back using this class's class loader. The field order in
 * writeToParcel and createFromParcel must match.
 */
package com.syvafen.android.data.model.faceverification

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FaceVerification(
        @SerializedName("id")
    private val id: Long,

        @SerializedName("rental_id")
    val rentalId: Long,

        @SerializedName("state")
    val state: State,

        @SerializedName("check_kind")
    val checkKind: CheckKind?,

        @SerializedName("mobile_sdk_token")
    val mobileSdkToken: String?,

        @SerializedName("message")
    val message: String?
) : Parcelable {

    /**
     * Parcelled by ordinal, so INITIATED is 0 and REJECTED is 3; reordering the constants changes
     * how existing parcels decode.
     */
    enum class State : Parcelable {
        @SerializedName("initiated")
        INITIATED,
        @SerializedName("processing")
        PROCESSING,
        @SerializedName("accepted")
        ACCEPTED,
        @SerializedName("rejected")
        REJECTED;

        companion object CREATOR : Parcelable.Creator<State> {
            override fun createFromParcel(parcel: Parcel): State = values()[parcel.readInt()]
            override fun newArray(size: Int): Array<State?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(ordinal)
        }
    }

    companion object CREATOR : Parcelable.Creator<FaceVerification> {
        override fun createFromParcel(parcel: Parcel): FaceVerification {
            // state is read with !!, so a parcel whose state was written as null throws; checkKind
            // may come back null.
            return FaceVerification(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readParcelable<State>(FaceVerification::class.java.classLoader)!!,
                parcel.readParcelable<CheckKind>(FaceVerification::class.java.classLoader),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<FaceVerification?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // id is private but is still written, so it survives a parcel round trip.
        out.writeLong(id)
        out.writeLong(rentalId)
        out.writeParcelable(state, flags)
        out.writeParcelable(checkKind, flags)
        out.writeString(mobileSdkToken)
        out.writeString(message)
    }
}
