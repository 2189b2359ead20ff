/*
 * Represents one chat-style message component, read from JSON through @SerializedName and carried
 * between Android components as a Parcelable. The write and read paths list the fields in the same
 * order, so adding or moving a field means changing both.
 */
package com.raltatia.cobalt.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

open class MessageItem(
    @SerializedName("type")
    override val type: ComponentItem.Type,
    @SerializedName("states")
    override val states: List<String>?,
    @SerializedName("identifier")
    override val identifier: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("text")
    val text: String,
    @SerializedName("sent_at")
    val sendAt: String,
    @SerializedName("image_url")
    val imageUrl: String?,
    @SerializedName("user_is_sender")
    val userIsSender: Boolean,
    @SerializedName("url")
    val url: String?,
) : ComponentItem, Parcelable {
    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) = with(dest) {
        writeString(type.name)
        writeStringList(states)
        writeString(identifier)
        writeString(title)
        writeString(text)
        writeString(sendAt)
        writeString(imageUrl)
        // Parcel has no boolean field here, so the flag is stored as an int. true becomes 1, and
        // the reader treats any non-zero value as true.
        writeInt(if (userIsSender) 1 else 0)
        writeString(url)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR =
            object : Parcelable.Creator<MessageItem> {
                override fun createFromParcel(parcel: Parcel) =
                    with(parcel) {
                        // text and sendAt are non-null, so a null string at either position fails.
                        // A type name with no matching constant makes valueOf throw
                        // IllegalArgumentException.
                        MessageItem(
                            type = ComponentItem.Type.valueOf(readString()!!),
                            states = parcel.createStringArrayList(),
                            identifier = readString(),
                            title = readString(),
                            text = readString()!!,
                            sendAt = readString()!!,
                            imageUrl = readString(),
                            userIsSender = readInt() != 0,
                            url = readString(),
                        )
                    }

                override fun newArray(size: Int): Array<MessageItem?> = arrayOfNulls(size)
            }
    }
}
