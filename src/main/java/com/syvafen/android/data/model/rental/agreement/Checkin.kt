/*
 * Models a rental check-in, with its sent time, its per-step data and an optional confirmation,
 * read from JSON by Gson and passed between Android components as a Parcelable. Checkin writes the
 * date first, then hands the parcel to Steps, then writes the confirmation. Its CREATOR reads them
 * back in that same order, so writer and reader must change together. Steps writes each optional
 * step as a presence int (0 absent, 1 present) followed by that step's own parcel data. Validity
 * checks pass the nullable steps to ValidableUtils.
 */
package com.syvafen.android.data.model.rental.agreement

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.agreement.Validable
import com.syvafen.android.util.ValidableUtils
import com.google.gson.annotations.SerializedName
import java.util.Date

data class Checkin(
        @SerializedName("sent_at") var sentAt: Date?,
        @SerializedName("steps") var steps: Steps,
        @SerializedName("confirmed") private val confirmed: Boolean?
) : Parcelable {

    data class Steps(
            @SerializedName("onboarding") val onboarding: Instruction?,
            @SerializedName("exterior_inspection") val exteriorInspection: ExteriorInspection?,
            @SerializedName("interior_inspection") val interiorInspection: InteriorInspection?,
            @SerializedName("unlock") var unlock: Lock?,
            @SerializedName("lockbox") val lockbox: Lockbox?,
            @SerializedName("fuel") var fuel: Fuel?,
            @SerializedName(value = "mileage") var mileage: Mileage?,
            @SerializedName("offboarding") val offboarding: Instruction?
    ) : Parcelable, Validable {

        /**
         * Only exterior inspection, interior inspection, unlock, fuel and mileage are checked.
         * Onboarding, lockbox and offboarding never affect the result.
         */
        override fun isValid(): Boolean =
            ValidableUtils.isValidNullable(exteriorInspection, interiorInspection, unlock, fuel, mileage)

        /**
         * Readiness for posting depends on the unlock step alone, so a check-in can be postable
         * while isValid is false.
         */
        val isValidForPosting: Boolean
            get() = ValidableUtils.isValidNullable(unlock)

        fun hasVisibleMileage(): Boolean {
            // Mileage is shown when it is present and isHidden is not true, so an isHidden of null
            // counts as visible.
            return mileage != null && mileage?.isHidden != true
        }

        /**
         * The order of the eight blocks is the parcel layout. For example, with only fuel present
         * this writes 0,0,0,0,0,1, then the fuel data, then 0,0.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (onboarding == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                onboarding.writeToParcel(dest, flags)
            }
            if (exteriorInspection == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                exteriorInspection.writeToParcel(dest, flags)
            }
            if (interiorInspection == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                interiorInspection.writeToParcel(dest, flags)
            }
            if (unlock == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                // unlock, fuel and mileage are var, so Kotlin cannot smart-cast them after the
                // null check; !! relies on the field not changing between the check and this call.
                unlock!!.writeToParcel(dest, flags)
            }
            if (lockbox == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                lockbox.writeToParcel(dest, flags)
            }
            if (fuel == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                fuel!!.writeToParcel(dest, flags)
            }
            if (mileage == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                mileage!!.writeToParcel(dest, flags)
            }
            if (offboarding == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                offboarding.writeToParcel(dest, flags)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Steps> = object : Parcelable.Creator<Steps> {
                override fun createFromParcel(parcel: Parcel): Steps {
                    // Each argument reads one presence int and then, if it is nonzero, the step's
                    // data. Arguments are evaluated in order, which matches the write order. Both
                    // onboarding and offboarding are rebuilt with Instruction.CREATOR.
                    return Steps(
                            if (parcel.readInt() == 0) null else Instruction.CREATOR.createFromParcel(parcel),
                            if (parcel.readInt() == 0) null else ExteriorInspection.CREATOR.createFromParcel(parcel),
                            if (parcel.readInt() == 0) null else InteriorInspection.CREATOR.createFromParcel(parcel),
                            if (parcel.readInt() == 0) null else Lock.CREATOR.createFromParcel(parcel),
                            if (parcel.readInt() == 0) null else Lockbox.CREATOR.createFromParcel(parcel),
                            if (parcel.readInt() == 0) null else Fuel.CREATOR.createFromParcel(parcel),
                            if (parcel.readInt() == 0) null else Mileage.CREATOR.createFromParcel(parcel),
                            if (parcel.readInt() == 0) null else Instruction.CREATOR.createFromParcel(parcel)
                    )
                }

                override fun newArray(i: Int): Array<Steps?> {
                    return arrayOfNulls(i)
                }
            }
        }
    }

    /**
     * Evaluates to false when the fuel step is missing or its isElectric is null.
     */
    val isElectric: Boolean
        get() = steps.fuel?.isElectric ?: false

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null sentAt is written as a null serializable and comes back as null from
        // readSerializable.
        dest.writeSerializable(sentAt)
        steps.writeToParcel(dest, flags)
        // presence flag, then the value
        if (confirmed == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // true is written as 1,1 and false as 1,0, while null is written as a single 0.
            dest.writeInt(if (confirmed) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Checkin> = object : Parcelable.Creator<Checkin> {
            override fun createFromParcel(parcel: Parcel): Checkin {
                // The reads follow writeToParcel in order: date, then the Steps block, then the
                // confirmation.
                return Checkin(
                        parcel.readSerializable() as Date?,
                        Steps.CREATOR.createFromParcel(parcel),
                        if (parcel.readInt() == 0) null else parcel.readInt() != 0
                )
            }

            // Returns an array of nulls of the requested size, as the Parcelable.Creator contract
            // requires for arrays.
            override fun newArray(i: Int): Array<Checkin?> {
                return arrayOfNulls(i)
            }

        }
    }
}
