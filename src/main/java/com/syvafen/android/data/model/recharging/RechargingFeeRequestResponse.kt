/*
 * Holds the success and error strings of a recharging fee request, which Gson fills from the
 * "success" and "error" JSON keys, and parcels them as two nullable strings.
 */
package com.syvafen.android.data.model.recharging

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RechargingFeeRequestResponse(
  @SerializedName("success")
  val success: String?,
  @SerializedName("error")
  private val error: String?
) : Parcelable {
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(success)
    parcel.writeString(error)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<RechargingFeeRequestResponse> {
      override fun createFromParcel(parcel: Parcel): RechargingFeeRequestResponse {
        // Reads in the same order writeToParcel wrote, success first and then error; swapping the
        // reads would swap the two fields.
        return RechargingFeeRequestResponse(
          parcel.readString(),
          parcel.readString()
        )
      }

      override fun newArray(size: Int): Array<RechargingFeeRequestResponse?> {
        return arrayOfNulls(size)
      }
    }
  }
}
