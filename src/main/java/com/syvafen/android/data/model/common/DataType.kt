/*
 * Pairs a type string, private to this class, with an optional numeric id. It is parceled as the
 * string, then a 0/1 presence flag, then the long id only when the id is present.
 */
package com.syvafen.android.data.model.common

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DataType (
    @SerializedName("type") private val type : String?,
    @SerializedName("id") val id: Long?
) : Parcelable, Serializable {
	constructor(parcel: Parcel) : this(
			parcel.readString(),
			if(parcel.readInt() == 0) null else parcel.readLong()
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(type)
		if(id == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeLong(id)
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<DataType> {
		override fun createFromParcel(parcel: Parcel): DataType {
			return DataType(parcel)
		}

		override fun newArray(size: Int): Array<DataType?> {
			return arrayOfNulls(size)
		}
	}
}
