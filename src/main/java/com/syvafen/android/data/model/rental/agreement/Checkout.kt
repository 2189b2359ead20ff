/*
 * Models a checkout record made of a send time, optional lock and unlock timeframes, and a Steps
 * bundle of optional sections, read from JSON by Gson through the SerializedName keys and passed
 * between Android components as a Parcelable. Each class writes a nullable child as an int flag, 0
 * for absent and 1 for present, followed by that child's own data, all in the same parcel. Its
 * CREATOR reads the fields back in exactly the same order, so writeToParcel and createFromParcel
 * must always be changed together. Steps reports its validity through
 * ValidableUtils.isValidNullable over a chosen subset of its sections.
 */
package com.syvafen.android.data.model.rental.agreement

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.agreement.Validable
import com.syvafen.android.util.ValidableUtils
import com.google.gson.annotations.SerializedName
import java.util.Date

class Checkout(
    @SerializedName("sent_at")
    var sentAt: Date?,
    @SerializedName("troubleshoot")
    val troubleshoot: Troubleshoot?,
    @SerializedName("steps")
    var steps: Steps
) : Parcelable {

    /**
     * Returns false when there is no fuel step; otherwise the result comes from the fuel step's
     * isElectric value.
     */
    fun isElectric(): Boolean {
        return steps.fuel?.isElectric ?: false
    }

    /**
     * Write order is sentAt, then a presence flag and the troubleshoot data, then steps with no
     * flag because it is non-null; the CREATOR below reads in this same order. writeSerializable
     * also accepts a null sentAt.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(sentAt)
        if (troubleshoot == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Troubleshoot writes its fields straight into this parcel with no length prefix, so
            // the reader must consume exactly the same number of values before Steps starts.
            troubleshoot.writeToParcel(parcel, flags)
        }
        steps.writeToParcel(parcel, flags)
    }

    override fun describeContents() = 0

    /**
     * Compares the same three fields that hashCode combines, so equal checkouts get equal hash
     * codes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Checkout) return false

        if (sentAt != other.sentAt) return false
        if (troubleshoot != other.troubleshoot) return false
        if (steps != other.steps) return false

        return true
    }

    /**
     * Each null field counts as 0. For example, with sentAt and troubleshoot both null the result
     * is 31 * (31 * 0 + 0) + steps.hashCode(), which is just steps.hashCode().
     */
    override fun hashCode(): Int {
        var result = sentAt?.hashCode() ?: 0
        result = 31 * result + (troubleshoot?.hashCode() ?: 0)
        result = 31 * result + steps.hashCode()
        return result
    }

    override fun toString(): String {
        return "Checkout(sentAt=$sentAt, troubleshoot=$troubleshoot, steps=$steps)"
    }

    /**
     * Ten optional checkout sections in a fixed order. Only lock, fuel and mileage are var, so
     * only those can be replaced after construction.
     */
    class Steps(
        @SerializedName("onboarding")
        val onboarding: Instruction?,
        @SerializedName("charging")
        val charging: Charging?,
        @SerializedName("exterior_inspection")
        val exteriorInspection: ExteriorInspection?,
        @SerializedName("interior_inspection")
        val interiorInspection: InteriorInspection?,
        @SerializedName("lock")
        var lock: Lock?,
        @SerializedName("lockbox")
        val lockbox: Lockbox?,
        @SerializedName("fuel")
        var fuel: Fuel?,
        @SerializedName("mileage")
        var mileage: Mileage?,
        @SerializedName("damages")
        val damages: Damages?,
        @SerializedName("offboarding")
        val offboarding: Instruction?
    ) : Parcelable, Validable {

        /**
         * Only damages, exteriorInspection and lock are passed in, so the other seven sections
         * never affect this result.
         */
        override fun isValid() = ValidableUtils.isValidNullable(
            damages,
            exteriorInspection,
            lock
        )

        /**
         * A narrower check than isValid that looks at the lock section alone.
         */
        fun isValidForPosting() = ValidableUtils.isValidNullable(
            lock
        )

        /**
         * True only when a mileage section exists and its isHidden is not true. For example,
         * isHidden false or null gives true, and isHidden true gives false.
         */
        fun hasVisibleMileage(): Boolean {
            return mileage != null && mileage?.isHidden != true
        }

        /**
         * Sections are written in constructor parameter order, each as a flag and then its data.
         * onboarding and offboarding share the Instruction type, so only their position tells them
         * apart when read back.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (onboarding == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                onboarding.writeToParcel(parcel, flags)
            }
            if (charging == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                charging.writeToParcel(parcel, flags)
            }
            if (exteriorInspection == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                exteriorInspection.writeToParcel(parcel, flags)
            }
            if (interiorInspection == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                interiorInspection.writeToParcel(parcel, flags)
            }
            if (lock == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                // lock is a mutable property, so the compiler cannot smart-cast it after the null
                // check, and the safe call is used instead. The same applies to fuel and mileage
                // below.
                lock?.writeToParcel(parcel, flags)
            }
            if (lockbox == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                lockbox.writeToParcel(parcel, flags)
            }
            if (fuel == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                fuel?.writeToParcel(parcel, flags)
            }
            if (mileage == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                mileage?.writeToParcel(parcel, flags)
            }
            if (damages == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                damages.writeToParcel(parcel, flags)
            }
            if (offboarding == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                offboarding.writeToParcel(parcel, flags)
            }
        }

        override fun describeContents() = 0

        /**
         * Field-by-field comparison that relies on each section type's own equals.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Steps) return false

            if (onboarding != other.onboarding) return false
            if (charging != other.charging) return false
            if (exteriorInspection != other.exteriorInspection) return false
            if (interiorInspection != other.interiorInspection) return false
            if (lock != other.lock) return false
            if (lockbox != other.lockbox) return false
            if (fuel != other.fuel) return false
            if (mileage != other.mileage) return false
            if (damages != other.damages) return false
            if (offboarding != other.offboarding) return false

            return true
        }

        /**
         * Combines the same ten fields that equals compares, in the same order, multiplying by 31
         * before each one is added.
         */
        override fun hashCode(): Int {
            var result = onboarding?.hashCode() ?: 0
            result = 31 * result + (charging?.hashCode() ?: 0)
            result = 31 * result + (exteriorInspection?.hashCode() ?: 0)
            result = 31 * result + (interiorInspection?.hashCode() ?: 0)
            result = 31 * result + (lock?.hashCode() ?: 0)
            result = 31 * result + (lockbox?.hashCode() ?: 0)
            result = 31 * result + (fuel?.hashCode() ?: 0)
            result = 31 * result + (mileage ?.hashCode() ?: 0)
            result = 31 * result + (damages?.hashCode() ?: 0)
            result = 31 * result + (offboarding?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Steps(onboarding=$onboarding, charging=$charging, " +
                "exteriorInspection=$exteriorInspection, interiorInspection=$interiorInspection, " +
                "lock=$lock, lockbox=$lockbox, fuel=$fuel, mileage=$mileage, damages=$damages, " +
                "offboarding=$offboarding)"
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Steps> = object : Parcelable.Creator<Steps> {
                // Kotlin evaluates constructor arguments left to right, so each readInt flag is
                // consumed just before its section. The order here must match writeToParcel
                // exactly, or every later section would be read from the wrong bytes.
                override fun createFromParcel(parcel: Parcel): Steps {
                    return Steps(
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            Instruction.CREATOR.createFromParcel(parcel)
                        },
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            Charging.CREATOR.createFromParcel(parcel)
                        },
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            ExteriorInspection.CREATOR.createFromParcel(parcel)
                        },
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            InteriorInspection.CREATOR.createFromParcel(parcel)
                        },
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            Lock.CREATOR.createFromParcel(parcel)
                        },
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            Lockbox.CREATOR.createFromParcel(parcel)
                        },
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            Fuel.CREATOR.createFromParcel(parcel)
                        },
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            Mileage.CREATOR.createFromParcel(parcel)
                        },
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            Damages.CREATOR.createFromParcel(parcel)
                        },
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            // This second Instruction is offboarding, the last parameter.
                            Instruction.CREATOR.createFromParcel(parcel)
                        }
                    )
                }

                // Returns an array of the requested size with every element null, as
                // Parcelable.Creator expects.
                override fun newArray(size: Int): Array<Steps?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Two optional durations in milliseconds, both defaulting to null when absent from the JSON.
     */
    class Troubleshoot(
        @SerializedName("lock_timeframe_ms")
        val lockTimeframeMs: Long? = null,
        @SerializedName("unlock_timeframe_ms")
        val unlockTimeframeMs: Long? = null
    ) : Parcelable {

        /**
         * Each Long is written as a flag and then the value only when present. For example, lock
         * 500 and unlock null write the int 1, the long 500, then the int 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (lockTimeframeMs == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(lockTimeframeMs)
            }
            if (unlockTimeframeMs == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(unlockTimeframeMs)
            }
        }

        override fun describeContents() = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Troubleshoot) return false

            // Compares the boxed Long values by value, so two instances with the same timeframes
            // are equal.
            if (lockTimeframeMs != other.lockTimeframeMs) return false
            if (unlockTimeframeMs != other.unlockTimeframeMs) return false

            return true
        }

        override fun hashCode(): Int {
            var result = lockTimeframeMs?.hashCode() ?: 0
            result = 31 * result + (unlockTimeframeMs?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Troubleshoot(lockTimeframeMs=$lockTimeframeMs, " +
                "unlockTimeframeMs=$unlockTimeframeMs)"
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Troubleshoot> = object : Parcelable.Creator<Troubleshoot> {
                // Reads each flag and then a long only when the flag is non-zero, mirroring
                // writeToParcel. A flag of 0 yields null without reading a long.
                override fun createFromParcel(parcel: Parcel): Troubleshoot {
                    return Troubleshoot(
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            parcel.readLong()
                        },
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            parcel.readLong()
                        }
                    )
                }

                override fun newArray(size: Int): Array<Troubleshoot?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Checkout> = object : Parcelable.Creator<Checkout> {
            // Mirrors Checkout.writeToParcel. The serializable is cast to Date?, so a null sentAt
            // comes back as null. Next comes the troubleshoot flag with its optional data, and
            // Steps is read unconditionally last.
            override fun createFromParcel(parcel: Parcel): Checkout {
                return Checkout(
                    parcel.readSerializable() as Date?,
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        Troubleshoot.CREATOR.createFromParcel(parcel)
                    },
                    Steps.CREATOR.createFromParcel(parcel)
                )
            }

            // Returns an array of the requested size with every element null, as
            // Parcelable.Creator expects.
            override fun newArray(size: Int): Array<Checkout?> = arrayOfNulls(size)
        }
    }
}
