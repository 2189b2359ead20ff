/*
 * Carries a whole verification form, parsed by Gson, across Android Parcels. writeToParcel emits
 * the title, the subtitle, the Action, and then the field count followed by each Field.
 * createFromParcel reads them back in exactly that order and hands the Action and Field parts to
 * their own creators.
 */
package com.syvafen.android.data.model.profileverification

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Form(
    @SerializedName("title") val title: String,
    @SerializedName("subtitle") val subtitle: String?,
    @SerializedName("action") val action: Action,
    @SerializedName("fields") val fields: List<Field>
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(subtitle)
        action.writeToParcel(parcel, 0)
        // The count comes first so the reader knows how many Field records to consume; for
        // example, three fields write 3 and then three Field blocks.
        parcel.writeInt(fields.size)
        fields.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<Form> {
        override fun createFromParcel(parcel: Parcel): Form {
            return Form(
                parcel.readString()!!,
                parcel.readString(),
                Action.CREATOR.createFromParcel(parcel),
                parcel.run {
                    val list = arrayListOf<Field>()
                    repeat(readInt()) {
                        list.add(Field.createFromParcel(parcel))
                    }
                    list.toList()
                }
            )
        }

        override fun newArray(size: Int): Array<Form?> {
            return arrayOfNulls(size)
        }

    }
}
