/*
 * Holds a titled action with an optional URL. Alert parcels it inline, and it can also be parceled
 * on its own. Its constructor reads the two strings in the order writeToParcel writes them.
 */
package com.syvafen.android.data.model.common

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AlertAction (
		@SerializedName("title") val title : String,
		@SerializedName("url") val url: String?
) : Parcelable, Serializable {
	constructor(parcel: Parcel) : this(
			parcel.readString()!!,
			parcel.readString()
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(title)
		parcel.writeString(url)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<AlertAction> {
		override fun createFromParcel(parcel: Parcel): AlertAction {
			return AlertAction(parcel)
		}

		override fun newArray(size: Int): Array<AlertAction?> {
			return arrayOfNulls(size)
		}
	}
}
