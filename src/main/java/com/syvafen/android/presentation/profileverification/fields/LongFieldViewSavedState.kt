/*
 * Carries a view's saved state plus an optional Long across a Parcel. A flag byte marks presence:
 * 0 is followed by the long, and 1 means null. The parcel constructor reads fields in the same
 * order that writeToParcel writes them.
 */
package com.syvafen.android.presentation.profileverification.fields

import android.os.Parcel
import android.os.Parcelable
import android.view.View

class LongFieldViewSavedState : View.BaseSavedState {
  var value: Long? = null
    private set

  constructor(source: Parcelable, value: Long?) : super(source) {
    this.value = value
  }

  constructor(parcel: Parcel) : super(parcel) {
    // Reads the long only when the flag is 0, which matches the write order below.
    if (parcel.readByte().toInt() == 0) value = parcel.readLong()
  }

  override fun writeToParcel(out: Parcel?, flags: Int) {
    super.writeToParcel(out, flags)
    value.let {
      if (it == null) out?.writeByte(1)
      else {
        out?.writeByte(0)
        out?.writeLong(it)
      }
    }
  }

  companion object {
    /**
     * Exposes CREATOR as a static Java field, where Android's Parcelable machinery looks it up.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<LongFieldViewSavedState> = object : Parcelable.Creator<LongFieldViewSavedState> {
      override fun createFromParcel(parcel: Parcel): LongFieldViewSavedState {
        return LongFieldViewSavedState(parcel)
      }

      override fun newArray(size: Int): Array<LongFieldViewSavedState?> {
        return arrayOfNulls(size)
      }
    }
  }
}
