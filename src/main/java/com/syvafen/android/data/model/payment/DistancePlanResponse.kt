/*
 * Holds the optional redirect target parsed from the JSON key redirect_to and parcels it as one
 * nullable string, so a null value comes back as null through the Parcel constructor and
 * writeToParcel.
 */
package com.syvafen.android.data.model.payment

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DistancePlanResponse(
  @SerializedName("redirect_to")
  val redirectTo: String?
) : Parcelable {
  constructor(parcel: Parcel) : this(
      parcel.readString()
  )

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(redirectTo)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<DistancePlanResponse> {
    override fun createFromParcel(parcel: Parcel): DistancePlanResponse {
      return DistancePlanResponse(parcel)
    }

    override fun newArray(size: Int): Array<DistancePlanResponse?> {
      return arrayOfNulls(size)
    }
  }
}
