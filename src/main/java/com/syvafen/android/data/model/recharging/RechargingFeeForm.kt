/*
 * Wraps a single Form for parcelling, handing both writing and reading to Form's own parcel
 * methods, so its byte layout is exactly Form's.
 */
package com.syvafen.android.data.model.recharging

import android.os.Parcel
import android.os.Parcelable

import com.syvafen.android.data.model.common.form.Form

data class RechargingFeeForm(
  val form: Form
) : Parcelable {
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    form.writeToParcel(parcel, flags)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<RechargingFeeForm> {
      override fun createFromParcel(parcel: Parcel): RechargingFeeForm {
        // Form.CREATOR must consume exactly what form.writeToParcel wrote, since nothing else is
        // stored.
        return RechargingFeeForm(Form.CREATOR.createFromParcel(parcel))
      }

      override fun newArray(size: Int): Array<RechargingFeeForm?> {
        return arrayOfNulls(size)
      }
    }
  }
}
