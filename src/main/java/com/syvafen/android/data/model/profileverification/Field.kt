/*
 * Describes one form input that Gson parses and that travels through Android Parcels.
 * writeToParcel and createFromParcel walk the properties in the same fixed order. Each nullable
 * list of objects is written as an int flag (1 present, 0 absent) followed by its size, and each
 * element is written by its own Choice or DisplayRule parcel code.
 */
package com.syvafen.android.data.model.profileverification

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Field(
    @SerializedName("name") val name: String,
    @SerializedName("type") val type: FieldType,
    @SerializedName("value") val value: String?,
    @SerializedName("label") val label: String?,
    @SerializedName("placeholder") val placeholder: String?,
    @SerializedName("hint") val hint: String?,
    @SerializedName("choices") val choices: List<Choice>?,
    @SerializedName("display_when") val displayRules: List<DisplayRule>?,
    @SerializedName("pictures") val picturesIds: List<String>?
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        // The enum is stored by its constant name rather than through FieldType's own
        // writeToParcel, so reading it back needs valueOf to match that name.
        parcel.writeString(type.name)
        parcel.writeString(value)
        parcel.writeString(label)
        parcel.writeString(placeholder)
        parcel.writeString(hint)
        // For example, two choices write 1, then 2, then both Choice records, while null writes
        // only 0.
        if (choices != null) {
            parcel.writeInt(1)
            parcel.writeInt(choices.size)
            choices.forEach { it.writeToParcel(parcel, 0) }
        } else {
            parcel.writeInt(0)
        }
        if (displayRules != null) {
            parcel.writeInt(1)
            parcel.writeInt(displayRules.size)
            displayRules.forEach { it.writeToParcel(parcel, 0) }
        } else {
            parcel.writeInt(0)
        }
        // Written without a flag; createStringArrayList reads it back and returns null for a null
        // list.
        parcel.writeStringList(picturesIds)
    }

    companion object CREATOR : Parcelable.Creator<Field> {
        override fun createFromParcel(parcel: Parcel): Field {
            // If the stored name matches no FieldType constant, valueOf throws
            // IllegalArgumentException.
            return Field(
                parcel.readString()!!,
                FieldType.valueOf(parcel.readString()!!),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    val r = arrayListOf<Choice>()
                    repeat(parcel.readInt()) {
                        r.add(Choice.createFromParcel(parcel))
                    }
                    r.toList()
                } else {
                    null
                },
                if (parcel.readInt() != 0) {
                    val r = arrayListOf<DisplayRule>()
                    repeat(parcel.readInt()) {
                        r.add(DisplayRule.createFromParcel(parcel))
                    }
                    r.toList()
                } else {
                    null
                },
                parcel.createStringArrayList()
            )
        }

        override fun newArray(size: Int): Array<Field?> {
            return arrayOfNulls(size)
        }
    }
}
