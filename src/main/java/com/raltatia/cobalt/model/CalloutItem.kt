/*
 * Represents a callout message with a status, title, description, optional action and dismissible
 * flag, parsed from JSON and passed as a Parcelable. equals and hashCode compare every constructor
 * property by value, and toString prints them all. writeToParcel and CREATOR follow the same
 * sequence: type, states, identifier, status name, title, description, a presence flag with the
 * action, then dismissible as 0 or 1.
 */
package com.raltatia.cobalt.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * When built in code, type defaults to CALLOUT and dismissible to false, while status, title and
 * description must be given and are non-null. createFromParcel asserts those three with !! when
 * reading them back.
 */
class CalloutItem(
    @SerializedName("type")
    override val type: ComponentItem.Type = ComponentItem.Type.CALLOUT,
    @SerializedName("states")
    override val states: List<String>? = null,
    @SerializedName("identifier")
    override val identifier: String? = null,
  @SerializedName("status")
        val status: CalloutItem.Status,
  @SerializedName("title")
        val title: String,
  @SerializedName("description")
        val description: String,
  @SerializedName("action")
        val action: Action? = null,
  @SerializedName("dismissible")
        val dismissible: Boolean = false
) : ComponentItem, Parcelable {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CalloutItem) return false

    if (type != other.type) return false
    if (states != other.states) return false
    if (identifier != other.identifier) return false
    if (status != other.status) return false
    if (title != other.title) return false
    if (description != other.description) return false
    if (action != other.action) return false
    if (dismissible != other.dismissible) return false

    return true
  }

  override fun hashCode(): Int {
    var result = type.hashCode()
    result = 31 * result + (states?.hashCode() ?: 0)
    result = 31 * result + (identifier?.hashCode() ?: 0)
    result = 31 * result + status.hashCode()
    result = 31 * result + title.hashCode()
    result = 31 * result + description.hashCode()
    result = 31 * result + (action?.hashCode() ?: 0)
    // A boolean adds 1 or 0, so two callouts that differ only in dismissible get different hashes
    // at this last step.
    result = 31 * result + (if (dismissible) 1 else 0)
    return result
  }

  override fun toString(): String {
    return "CalloutItem(type=$type, states=$states, identifier=$identifier, status=$status, title=$title, description=$description, action=$action, dismissible=$dismissible)"
  }

  override fun describeContents(): Int = 0

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(type.name)
    out.writeStringList(states)
    out.writeString(identifier)
    out.writeString(status.name)
    out.writeString(title)
    out.writeString(description)
    // A flag of 1 is followed by the action's fields written inline, and CREATOR checks the flag
    // and then calls Action.CREATOR directly.
    if (action == null) {
      out.writeInt(0)
    } else {
      out.writeInt(1)
      action.writeToParcel(out, flags)
    }
    out.writeInt(if (dismissible) 1 else 0)
  }

  enum class Status {
    /**
     * JSON uses the lowercase values, while the parcel stores STANDARD or ERROR by name and reads
     * it back with valueOf, which throws for any other string.
     */
    @SerializedName("standard")
    STANDARD,@SerializedName("error")
    ERROR
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<CalloutItem> {
      // The named arguments are listed in write order, and Kotlin evaluates named arguments in the
      // order they appear. Reordering them here would change which parcel value each one reads.
      override fun createFromParcel(source: Parcel) = CalloutItem(
          type = ComponentItem.Type.valueOf(source.readString()!!),
          states = source.createStringArrayList(),
          identifier = source.readString(),
          status = Status.valueOf(source.readString()!!),
          title = source.readString()!!,
          description = source.readString()!!,
          action = if (source.readInt() == 0) null else Action.CREATOR.createFromParcel(source),
          dismissible = source.readInt() != 0
      )

      override fun newArray(size: Int) = arrayOfNulls<CalloutItem>(size)
    }
  }
}
