package com.syvafen.android.data.model.rental.agreement

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.agreement.Validable
import com.syvafen.android.data.model.rental.CarCoordinates
import com.syvafen.android.data.model.rental.CarState
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * The car command step: the unlock of the check-in or the lock of the check-out, with the result
 * the car gave (when, its state and position, the Bluetooth token used).
 */
class Lock(
    @SerializedName("completed_at") var completedAt: Date? = null,
    @SerializedName("car_state") var carState: CarState? = null,
    @SerializedName("is_unlocked") var isUnlocked: Boolean? = null,
    @SerializedName("is_locked") var isLocked: Boolean? = null,
    @SerializedName("car_token_id") var carTokenId: Long? = null,
    @SerializedName("coordinates") var coordinates: CarCoordinates? = null,
    @SerializedName("confirmed") var confirmed: Boolean? = null,
    @SerializedName("lock_immobilizer") var lockImmobilizer: Boolean? = null
) : Parcelable, Validable {

    /**
     * An unlock is done once the car answered it; a lock also needs the user's confirmation.
     */
    override fun isValid(): Boolean = isUnlocked == true || (isLocked == true && confirmed == true)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValues(completedAt, carState, isUnlocked, isLocked, carTokenId, coordinates, confirmed, lockImmobilizer)
    }

    override fun describeContents() = 0

    override fun toString() =
        "Lock(completedAt=$completedAt, isUnlocked=$isUnlocked, isLocked=$isLocked, confirmed=$confirmed)"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Lock> = object : Parcelable.Creator<Lock> {
            override fun createFromParcel(parcel: Parcel) = Lock(
                parcel.readValueAs(), parcel.readValueAs(), parcel.readValueAs(), parcel.readValueAs(),
                parcel.readValueAs(), parcel.readValueAs(), parcel.readValueAs(), parcel.readValueAs()
            )

            override fun newArray(size: Int) = arrayOfNulls<Lock?>(size)
        }
    }
}
