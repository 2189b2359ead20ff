/*
 * Carries a path list, an optional verification request id and an optional flag, filled by Gson
 * from JSON. They are parcelled in a fixed order that createFromParcel reads back field by field.
 */
package com.syvafen.android.data.model.registration

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ForwardingData(
  @SerializedName("path")
  private val path: List<String>,
  @SerializedName("phone_number_verification_request_id")
  private val requestId: String?,
  @SerializedName("from_profile_verification")
  private val fromProfileVerification: Boolean?
) : Parcelable {
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeStringList(path)
    parcel.writeString(requestId)
    // Presence flag, followed by the value only when present
    if (fromProfileVerification == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      // The Boolean is stored as 1 for true and 0 for false, so true becomes the ints 1, 1, false
      // becomes 1, 0, and null becomes a single 0.
      parcel.writeInt(if (fromProfileVerification) 1 else 0)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<ForwardingData> {
      override fun createFromParcel(parcel: Parcel): ForwardingData {
        // The reader checks the presence int first and reads a second int only when the first is
        // nonzero.
        return ForwardingData(
          parcel.createStringArrayList()!!,
          parcel.readString(),
          if (parcel.readInt() == 0) null else parcel.readInt() != 0
        )
      }

      override fun newArray(size: Int): Array<ForwardingData?> {
        return arrayOfNulls(size)
      }
    }
  }
}
