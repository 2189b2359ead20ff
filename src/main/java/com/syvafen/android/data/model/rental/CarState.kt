/*
 * Holds a snapshot of a car's telemetry, lock and charging state. Gson fills it from the JSON keys
 * in the annotations, and it travels between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel walk the same fourteen fields in declaration order, so the two
 * must change together. Enums are parcelled by name, and coordinates are written inline through
 * CarCoordinates' own creator, so this class relies on that type writing and reading
 * symmetrically. CarResult embeds an instance the same way.
 */
package com.syvafen.android.data.model.rental

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.rental.bluetooth.LockUnlocked
import com.syvafen.android.data.model.rental.bluetooth.OnOff
import com.google.gson.annotations.SerializedName

data class CarState(
    @SerializedName("board_voltage")
    val boardVoltage: Number?,
    @SerializedName("ignition")
    val ignition: OnOff?,
    @SerializedName("immobilizer")
    val immobilizer: LockUnlocked?,
    @SerializedName("central_lock")
    val centralLock: LockUnlocked?,
    @SerializedName("central_lock_last_command")
    val centralLockLastCommand: LockUnlocked?,
    @SerializedName("fuel_level")
    val fuelLevel: Int?,
    @SerializedName("previous_rental_fuel_level")
    val previousRentalFuelLevel: Int? = null,
    @SerializedName("mileage")
    val mileage: Int?,
    @SerializedName("mileage_since_rental_start")
    val mileageSinceRentalStart: Int? = null,
    @SerializedName("coordinates")
    val coordinates: CarCoordinates?,
    @SerializedName("charge")
    val charge: OnOff? = null,
    @SerializedName("quick_charge")
    val quickCharge: OnOff? = null,
    @SerializedName("charge_adapter")
    val chargeAdapter: InOut? = null,
    @SerializedName("electric_cruising_range")
    val cruisingRange: Short? = null
) : Parcelable {
    /**
     * Arguments are positional, so each read fills the next constructor parameter in declaration
     * order. boardVoltage has no flag because readSerializable gives back null when null was
     * written.
     */
    constructor(source: Parcel) : this(
        source.readSerializable() as Number?,
        if (source.readInt() == 0) null else OnOff.valueOf(source.readString() as String),
        if (source.readInt() == 0) null else LockUnlocked.valueOf(source.readString() as String),
        if (source.readInt() == 0) null else LockUnlocked.valueOf(source.readString() as String),
        if (source.readInt() == 0) null else LockUnlocked.valueOf(source.readString() as String),
        if (source.readInt() == 0) null else source.readInt(),
        if (source.readInt() == 0) null else source.readInt(),
        if (source.readInt() == 0) null else source.readInt(),
        if (source.readInt() == 0) null else source.readInt(),
        if (source.readInt() == 0) null else CarCoordinates.CREATOR.createFromParcel(source),
        if (source.readInt() == 0) null else OnOff.valueOf(source.readString() as String),
        if (source.readInt() == 0) null else OnOff.valueOf(source.readString() as String),
        if (source.readInt() == 0) null else InOut.valueOf(source.readString() as String),
        if (source.readInt() == 0) null else source.readInt().toShort()
    )

    override fun describeContents() = 0

    // Nullable values are preceded by a 0/1 presence flag.
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // Number is Serializable, so a concrete subtype such as Double or Int comes back as that
        // same class.
        writeSerializable(boardVoltage)
        if (ignition == null) {
            writeInt(0)
        } else {
            writeInt(1)
            // Enum values go out as their name, so renaming a constant makes valueOf throw on a
            // parcel that still carries the old name.
            writeString(ignition.name)
        }
        if (immobilizer == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeString(immobilizer.name)
        }
        if (centralLock == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeString(centralLock.name)
        }
        if (centralLockLastCommand == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeString(centralLockLastCommand.name)
        }
        if (fuelLevel == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(fuelLevel)
        }
        if (previousRentalFuelLevel == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(previousRentalFuelLevel)
        }
        if (mileage == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(mileage)
        }
        if (mileageSinceRentalStart == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(mileageSinceRentalStart)
        }
        if (coordinates == null) {
            writeInt(0)
        } else {
            writeInt(1)
            // Coordinates are written inline with no class name, so the reader must call
            // CarCoordinates.CREATOR directly rather than readParcelable.
            coordinates.writeToParcel(this, flags)
        }
        if (charge == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeString(charge.name)
        }
        if (quickCharge == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeString(quickCharge.name)
        }
        if (chargeAdapter == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeString(chargeAdapter.name)
        }
        if (cruisingRange == null) {
            writeInt(0)
        } else {
            writeInt(1)
            // Parcel has no short writer, so the Short is widened to Int here and narrowed back
            // with toShort on read. The value cannot change because it started as a Short: 312
            // goes out as 312 and comes back as 312.
            writeInt(cruisingRange.toInt())
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CarState> = object : Parcelable.Creator<CarState> {
            // Rebuilds a state from a parcel positioned at its first field, which is also how
            // CarResult reads its nested state.
            override fun createFromParcel(source: Parcel): CarState = CarState(source)
            override fun newArray(size: Int): Array<CarState?> = arrayOfNulls(size)
        }
    }
}
