/*
 * Holds a message entry of the generic item list and copies it across a Parcel. The fields go out
 * in a fixed order: type, identifier, title, text, send time, image URL, sender flag and URL.
 * createFromParcel must read them back in that same order.
 */
package com.syvafen.android.data.model.common.items

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

open class MessageItem(
    @SerializedName("type")
    override val type: GenericItem.Type,
    @SerializedName("identifier")
    override val identifier: String?,
    @SerializedName("title")
    val title: String,
    @SerializedName("text")
    val text: String,
    @SerializedName("sent_at")
    val sendAt: String,
    @SerializedName("image_url")
    val imageUrl: String?,
    @SerializedName("user_is_sender")
    val userIsSender: Boolean,
    @SerializedName("url")
    val url: String?
) : Parcelable, GenericItem {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeString(identifier)
        parcel.writeString(title)
        parcel.writeString(text)
        parcel.writeString(sendAt)
        parcel.writeString(imageUrl)
        // The boolean travels as an int, 1 or 0, and createFromParcel treats any nonzero int as
        // true.
        parcel.writeInt((if (userIsSender) 1 else 0))
        parcel.writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MessageItem> {
            override fun createFromParcel(parcel: Parcel): MessageItem {
                // title, text and sendAt are non-null in the constructor, so reading null for any
                // of them throws from !!. The type name must match a GenericItem.Type constant, or
                // valueOf throws.
                return MessageItem(
                    type = GenericItem.Type.valueOf(parcel.readString()!!),
                    identifier = parcel.readString(),
                    title = parcel.readString()!!,
                    text = parcel.readString()!!,
                    sendAt = parcel.readString()!!,
                    imageUrl = parcel.readString(),
                    userIsSender = parcel.readInt()!=0,
                    url = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<MessageItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
