package com.syvafen.android.data.model.common.items

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * A brief message item.
 * @param type Type of the object
 * @param identifier Optional string used to uniquely identify the object
 * @param status Status of the message
 * @param message Text content of the message
 */
data class FlashItem(
        @SerializedName("type") override val type: GenericItem.Type,
        @SerializedName("identifier") override val identifier: String?,
        @SerializedName("status") val status: Status?,
        @SerializedName("message") val message: String
) : GenericItem {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Layout: type name, identifier, a 1/0 status flag, the status name only when the flag is 1,
     * then message.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeString(identifier)

        //Workaround for boolean Parcel writing
        if (status != null) {
            parcel.writeInt(1)
            // The constant name (SUCCESS) is written, not the JSON value (success), so
            // Status.valueOf can read it back.
            parcel.writeString(status.name)
        } else parcel.writeInt(0)

        parcel.writeString(message)
    }

    /**
     * JSON uses the lowercase values below, while parcels use the constant names.
     */
    enum class Status {
        @SerializedName("standard") STANDARD,
        @SerializedName("success") SUCCESS,
        @SerializedName("error") ERROR
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<FlashItem> = object : Parcelable.Creator<FlashItem> {
            override fun createFromParcel(parcel: Parcel): FlashItem {
                return FlashItem(GenericItem.Type.valueOf(parcel.readString()!!),
                        parcel.readString(),
                        if (parcel.readInt() != 0) Status.valueOf(parcel.readString()!!) else null,
                        parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<FlashItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
