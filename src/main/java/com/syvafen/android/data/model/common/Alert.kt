/*
 * Describes an alert parsed from JSON through Gson key mappings and passed between Android
 * components as a Parcelable; it is also marked Serializable. The parcel constructor reads fields
 * in the same order that writeToParcel writes them. That order is four strings, then each optional
 * action as a 0/1 presence flag followed by its fields, then the fullscreen flag as an int.
 * CREATOR lets the platform rebuild instances through that constructor.
 */
package com.syvafen.android.data.model.common

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Alert (
		@SerializedName("title") val title: String?,
		@SerializedName("message") val message: String?,
		@SerializedName("image_url") val imageUrl: String?,
		@SerializedName("identifier") val identifier: String?,
		@SerializedName("positive_action") val positiveAction: AlertAction?,
		@SerializedName("negative_action") val negativeAction: AlertAction?,
		/** Shown as a full screen instead of a dialog (announcements). */
		@SerializedName("fullscreen") val fullscreen: Boolean = false
) : Parcelable, Serializable {
	constructor(parcel: Parcel) : this(
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			if(parcel.readInt() == 0) null else AlertAction(parcel),
			if(parcel.readInt() == 0) null else AlertAction(parcel),
			parcel.readInt() != 0
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(title)
		parcel.writeString(message)
		parcel.writeString(imageUrl)
		parcel.writeString(identifier)
		if(positiveAction == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			positiveAction.writeToParcel(parcel, 0)
		}
		if(negativeAction == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			negativeAction.writeToParcel(parcel, 0)
		}
		// Booleans are stored as 1 or 0, and the reader treats any nonzero value as true.
		parcel.writeInt(if (fullscreen) 1 else 0)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<Alert> {
		override fun createFromParcel(parcel: Parcel): Alert {
			return Alert(parcel)
		}

		override fun newArray(size: Int): Array<Alert?> {
			return arrayOfNulls(size)
		}
	}
}
