/*
 * Builds the registration request body from form values keyed by field name, optional forwarding
 * data, object type and id, and the supported custom steps and field types. The two supported
 * lists default to RegistrationRepository's lists when not given. The parcel layout has no tags,
 * so the write and read sequences must stay in lockstep.
 */
package com.syvafen.android.data.model.registration

import android.os.Parcel
import android.os.Parcelable

import com.syvafen.android.data.repository.RegistrationRepository
import com.google.gson.annotations.SerializedName

import java.util.LinkedHashMap

data class RegistrationBody(
  @SerializedName("form")
  private val form: Map<String, Any?>,
  @SerializedName("forwarding_data")
  private val forwardingData: ForwardingData?,
  @SerializedName("object_type")
  private val objectType: String?,
  @SerializedName("object_id")
  private val objectId: Long?,
  @SerializedName("supported_custom_steps")
  private var supportedCustomSteps: List<String> =RegistrationRepository.supportedCustomSteps,
  @SerializedName("supported_field_types")
  private var supportedFieldTypes:List<String> =RegistrationRepository.supportedFieldTypes
) : Parcelable {
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // The map is written as its entry count followed by key/value pairs, and writeValue records
    // each value's type, so values must be kinds Parcel.writeValue accepts.
    parcel.writeInt(form.size)
    for ((key, value) in form) {
      parcel.writeString(key)
      parcel.writeValue(value)
    }
    // Like the Long id below, a presence int of 1 or 0 comes before the optional value, and a
    // missing value writes nothing after that int.
    parcel.writeInt(forwardingData?.let { 1 } ?: 0)
    forwardingData?.writeToParcel(parcel, flags)
    parcel.writeString(objectType)
    parcel.writeInt(objectId?.let { 1 } ?: 0)
    objectId?.let { parcel.writeLong(it) }
    parcel.writeStringList(supportedCustomSteps)
    parcel.writeStringList(supportedFieldTypes)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<RegistrationBody> {
      override fun createFromParcel(parcel: Parcel): RegistrationBody {
        val size = parcel.readInt()
        val values = LinkedHashMap<String, Any?>(size).apply {
          repeat(size) {
            put(parcel.readString()!!, parcel.readValue(RegistrationBody::class.java.classLoader))
          }
        }
        return RegistrationBody(
          values,
          parcel.readInt().takeIf { it != 0 }?.let { ForwardingData.CREATOR.createFromParcel(parcel) },
          parcel.readString(),
          parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
          parcel.createStringArrayList()!!,
          parcel.createStringArrayList()!!
        )
      }

      override fun newArray(size: Int): Array<RegistrationBody?> {
        return arrayOfNulls(size)
      }
    }
  }
}
