/*
 * Holds an average rating and a count as a ComponentItem that Gson fills by the serialized names;
 * writeToParcel writes the fields in a fixed order that CREATOR reads back in the same order.
 */
package com.raltatia.cobalt.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ReviewScoreItem(
    @SerializedName("type") override val type: ComponentItem.Type,
    @SerializedName("states") override val states: List<String>?,
    @SerializedName("identifier") override val identifier: String?,
    @SerializedName("average") val average: Float?,
    @SerializedName("count") val count: Int?
) : ComponentItem, Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The enum travels by name and is rebuilt with valueOf, so a parcel only reads back while
        // Type still has a constant of that exact name.
        out.writeString(type.name)
        out.writeStringList(states)
        out.writeString(identifier)
        // Each nullable number is preceded by a presence flag: for average 4.5 and count null the
        // parcel gets 1, 4.5f, 0, and CREATOR reads the flag before deciding whether to read a
        // value.
        if (average == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeFloat(average)
        }
        if (count == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(count)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ReviewScoreItem> {
            override fun createFromParcel(parcel: Parcel) = ReviewScoreItem(
                ComponentItem.Type.valueOf(parcel.readString()!!),
                parcel.createStringArrayList(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readFloat(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )

            override fun newArray(size: Int) = arrayOfNulls<ReviewScoreItem>(size)
        }
    }
}
