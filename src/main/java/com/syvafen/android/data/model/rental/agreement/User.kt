/*
 * Describes a person on an agreement, filled by Gson from JSON and passed as a Parcelable. Every
 * string is nullable, so reading it back from a Parcel needs no null assertions. The read order
 * must match writeToParcel field for field. The avatar is written as a self-describing Parcelable
 * and is restored with this class's class loader. fullAddress builds display text from the three
 * private address lines.
 */
package com.syvafen.android.data.model.rental.agreement

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.Avatar
import com.google.gson.annotations.SerializedName

data class User constructor(
        @field:SerializedName(value = "first_name") private val firstName: String?,
        @field:SerializedName(value = "last_name") private val lastName: String?,
        @field:SerializedName(value = "full_name") val fullName: String?,
        @field:SerializedName(value = "address_line1") private val addressLine1: String?,
        @field:SerializedName(value = "address_line2") private val addressLine2: String?,
        @field:SerializedName(value = "display_address_line3") private val displayAddressLine3: String?,
        @field:SerializedName(value = "display_birth") val displayBirth: String?,
        @field:SerializedName(value = "license_number") val licenceNumber: String?,
        @field:SerializedName(value = "display_license_first_issue_date") val displayLicenceFirstIssueDate: String?,
        @field:SerializedName(value = "display_phone_number") private val displayPhoneNumber: String?,
        @field:SerializedName(value = "avatar") private val avatar: Avatar?
) : Parcelable {
    /**
     * The class loader passed to readParcelable is used to find and build the Avatar class named
     * in the parcel; a null avatar comes back as null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable<Avatar>(User::class.java.classLoader))

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(firstName)
        out.writeString(lastName)
        out.writeString(fullName)
        out.writeString(addressLine1)
        out.writeString(addressLine2)
        out.writeString(displayAddressLine3)
        out.writeString(displayBirth)
        out.writeString(licenceNumber)
        out.writeString(displayLicenceFirstIssueDate)
        out.writeString(displayPhoneNumber)
        // Unlike Rental's inline car, this writes the class name before the contents, which is why
        // the constructor must use readParcelable.
        out.writeParcelable(avatar, flags)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel) = User(parcel)

        override fun newArray(size: Int) = arrayOfNulls<User?>(size)
    }

    /**
     * Skips missing lines and joins the rest with newlines, so "A", null, "C" gives "A\nC", and
     * three nulls give an empty string.
     */
    val fullAddress: String
        get() = listOf(addressLine1, addressLine2, displayAddressLine3).filterNotNull().joinToString("\n")

}
