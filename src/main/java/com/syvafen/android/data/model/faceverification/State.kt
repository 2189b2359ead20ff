/*
 * Four verification states that Gson reads from lowercase JSON strings and that are written to a
 * Parcel as their ordinal.
 */
package com.syvafen.android.data.model.faceverification

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

enum class State : Parcelable {
  @SerializedName("initiated")
  INITIATED,

  @SerializedName("processing")
  PROCESSING,

  @SerializedName("accepted")
  ACCEPTED,

  @SerializedName("rejected")
  REJECTED;

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(ordinal)
  }

  override fun describeContents(): Int = 0

  companion object CREATOR : Parcelable.Creator<State> {
    override fun newArray(size: Int): Array<State?> = arrayOfNulls(size)

    /**
     * The int is used as an index into values(), so reordering the constants breaks parcels that
     * were already written, and an out-of-range int throws.
     */
    override fun createFromParcel(source: Parcel): State = values()[source.readInt()]
  }
}
