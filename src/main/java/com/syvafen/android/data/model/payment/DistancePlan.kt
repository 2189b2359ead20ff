/*
 * Holds a distance plan offer parsed from JSON, with prices as preformatted strings and a list of
 * plan values, and parcels it for passing between Android components. The Parcel constructor
 * mirrors writeToParcel field by field. It uses a 0/1 flag for the optional LearnMore and a count
 * prefix for the list.
 */
package com.syvafen.android.data.model.payment

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DistancePlan(
  @SerializedName("detail")
  val detail: String,
  @SerializedName("learn_more")
  val learnMore: LearnMore?,
  @SerializedName("order_price")
  val orderPrice: String,
  @SerializedName("order_price_label")
  val orderPriceLabel: String,
  @SerializedName("young_driver_surcharge")
  val youngDriverSurcharge: String?,
  @SerializedName("included_distance")
  val includedDistance: Long,
  @SerializedName("measurement_system")
  val measurementSystem: String,
  @SerializedName("distance_plan")
  val distancePlan: List<DistancePlanValue>,
  @SerializedName("note")
  val note: String
) : Parcelable {
  constructor(parcel: Parcel) : this(
      parcel.readString()!!,
      if (parcel.readInt() == 0) null else LearnMore.CREATOR.createFromParcel(parcel),
      parcel.readString()!!,
      parcel.readString()!!,
      parcel.readString(),
      parcel.readLong(),
      parcel.readString()!!,
      mutableListOf<DistancePlanValue>().apply {
        // The count written by writeToParcel says how many DistancePlanValue entries follow. A
        // count of zero yields an empty list, never null.
        val size = parcel.readInt()
        for (index in 0 until size) {
          add(DistancePlanValue.CREATOR.createFromParcel(parcel))
        }
      },
      parcel.readString()!!
  )

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(detail)
    if (learnMore == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      learnMore.writeToParcel(parcel, flags)
    }
    parcel.writeString(orderPrice)
    parcel.writeString(orderPriceLabel)
    // youngDriverSurcharge is a nullable string that writeString handles directly, so unlike
    // learnMore it needs no presence flag.
    parcel.writeString(youngDriverSurcharge)
    parcel.writeLong(includedDistance)
    parcel.writeString(measurementSystem)
    // The size goes first so the reader knows how many elements to decode; for example, 3 is
    // followed by three inline entries.
    parcel.writeInt(distancePlan.size)
    distancePlan.forEach { it.writeToParcel(parcel, flags) }
    parcel.writeString(note)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<DistancePlan> {
    override fun createFromParcel(parcel: Parcel): DistancePlan {
      return DistancePlan(parcel)
    }

    override fun newArray(size: Int): Array<DistancePlan?> {
      return arrayOfNulls(size)
    }
  }
}
