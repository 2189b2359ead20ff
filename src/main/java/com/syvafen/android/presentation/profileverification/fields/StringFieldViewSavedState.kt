/*
 * Carries a view's parent saved state plus one nullable string through a Parcel, writing a marker
 * byte after the parent state and writing the string only when it is present.
 */
package com.syvafen.android.presentation.profileverification.fields

import android.os.Parcel
import android.os.Parcelable
import android.view.View

class StringFieldViewSavedState: View.BaseSavedState {
  val value: String?

  constructor(source: Parcelable, value: String?): super(source) {
    this.value = value
  }

  constructor(parcel: Parcel): super(parcel) {
    // A marker of 1 means null and no string follows, while 0 means a string follows; this read
    // order must match writeToParcel.
    val isNull = parcel.readByte() != 0.toByte()
    value = if (isNull) null else parcel.readString()
  }

  override fun writeToParcel(parcel: Parcel?, flags: Int) {
    super.writeToParcel(parcel, flags)
    if (value == null) {
      parcel?.writeByte(1)
    } else {
      parcel?.writeByte(0)
      parcel?.writeString(value)
    }
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<StringFieldViewSavedState> = object: Parcelable.Creator<StringFieldViewSavedState> {
      override fun createFromParcel(parcel: Parcel): StringFieldViewSavedState {
        return StringFieldViewSavedState(parcel)
      }

      override fun newArray(size: Int): Array<StringFieldViewSavedState?> {
        return arrayOfNulls(size)
      }
    }
  }
}
