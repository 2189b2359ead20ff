/*
 * Transition that fires at a fixed date and time ("triggers_at"), moving from any of the listed
 * states to the target state. It is parcelable with a fixed field order: type name, from list, to,
 * then the date in serialized form. Creator reads these back in the same order.
 */
package com.raltatia.cobalt.model.statemachine.transition

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Date

class DateTimeTransition(
    @SerializedName(value = "type")
    override val type: Transition.Type,
    @SerializedName(value = "from")
    override val from: List<String>,
    @SerializedName(value = "to")
    override val to: String,
    @SerializedName(value = "triggers_at")
    val datetime: Date
) : Transition {
    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DateTimeTransition) return false
        if (type != other.type) return false
        if (from != other.from) return false
        if (to != other.to) return false
        if (datetime != other.datetime) return false
        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + from.hashCode()
        result = 31 * result + to.hashCode()
        result = 31 * result + datetime.hashCode()
        return result
    }

    override fun toString(): String {
        return "DateTimeTransition(type=$type, from=$from, to=$to, datetime=$datetime)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(type.name)
        out.writeStringList(from)
        out.writeString(to)
        // Date is written through Java serialization, so readSerializable in Creator must be the
        // matching read.
        out.writeSerializable(datetime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DateTimeTransition> = Creator()
    }

    class Creator : Parcelable.Creator<DateTimeTransition> {
        override fun createFromParcel(parcel: Parcel): DateTimeTransition =
            DateTimeTransition(
                type = Transition.Type.valueOf(parcel.readString()!!),
                from = parcel.createStringArrayList()!!,
                to = parcel.readString()!!,
                datetime = parcel.readSerializable() as Date
            )

        override fun newArray(size: Int): Array<DateTimeTransition?> = arrayOfNulls(size)
    }
}
