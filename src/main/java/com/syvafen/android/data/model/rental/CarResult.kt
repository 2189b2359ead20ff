/*
 * Holds the outcome of a car command as Gson maps it from JSON, and lets it pass between Android
 * components as a Parcelable. The Parcel constructor must read the fields in exactly the order
 * writeToParcel writes them: command id, completion time, status, nested car state, then provider.
 * Add or reorder a field on both sides together, or every later read lands on the wrong bytes.
 */
package com.syvafen.android.data.model.rental

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Date

data class CarResult(
    @field:SerializedName("command_id")
    val commandId: Long? = null,
    @field:SerializedName("completed_at")
    val completedAt: Date?,
    @field:SerializedName("status")
    val status: String?,
    @field:SerializedName("car_state")
    val carState: CarState?,
    @field:SerializedName("provider")
    val provider: CarProvider?
) :
    Parcelable {
    /**
     * Reads back in write order. A flag of 0 gives null, and any other flag value goes on to read
     * the payload.
     */
    constructor(source: Parcel) : this(
        if (source.readInt() == 0) null else source.readLong(),
        source.readSerializable() as Date?,
        source.readString(),
        if (source.readInt() == 0) null else CarState.CREATOR.createFromParcel(source),
        if (source.readInt() == 0) null else CarProvider.valueOf(source.readString() as String)
    )

    override fun describeContents() = 0

    // Nullable values are preceded by a 0/1 presence flag.
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        if (commandId == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeLong(commandId)
        }
        // completedAt and status need no presence flag, because writeSerializable and writeString
        // encode null themselves.
        writeSerializable(completedAt)
        writeString(status)
        if (carState == null) {
            writeInt(0)
        } else {
            writeInt(1)
            carState.writeToParcel(this, flags)
        }
        if (provider == null) {
            writeInt(0)
        } else {
            writeInt(1)
            // The provider is stored by its enum name, so renaming a constant makes valueOf throw
            // when it reads a parcel that carries the old name.
            writeString(provider.name)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CarResult> = object : Parcelable.Creator<CarResult> {
            override fun createFromParcel(source: Parcel): CarResult = CarResult(source)
            override fun newArray(size: Int): Array<CarResult?> = arrayOfNulls(size)
        }
    }
}
