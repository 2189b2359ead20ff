/*
 * Holds the details of one rental agreement, filled by Gson from JSON and passed between Android
 * components as a Parcelable. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so any field added, removed or reordered must change both together.
 * Car, owner and driver are written inline through their own writeToParcel and read back through
 * their CREATOR objects, with no type header between them. The no-damage declaration fee field
 * accepts either of two JSON keys.
 */
package com.syvafen.android.data.model.rental.agreement

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.car.Car
import com.google.gson.annotations.SerializedName

data class Rental(
        @field:SerializedName("distance") val distance: Int,
        @field:SerializedName("display_distance") val displayDistance: String?,
        @field:SerializedName("display_start_date") val displayStartDate: String?,
        @field:SerializedName("display_end_date") val displayEndDate: String?,
        @field:SerializedName("display_price") val displayPrice: String?,
        @field:SerializedName("display_price_per_extra_distance_unit") val displayPricePerExtraDistanceUnit: String?,
        @field:SerializedName("display_price_per_energy_unit") val displayPricePerEnergyUnit: String?,
        @field:SerializedName("display_deductible") val displayDeductible: String?,
        @field:SerializedName(
                value = "display_no_damage_declaration_fee",
                alternate = ["display_open_no_damage_declaration_fee"]
        ) private val displayNoDamageDeclarationFree: String?,
        @field:SerializedName("locale") val locale: String,
        @field:SerializedName(value = "checkin_type") val agreementType: AgreementType,
        @field:SerializedName("car") val car: Car,
        @field:SerializedName("owner") val owner: User,
        @field:SerializedName("driver") val driver: User
): Parcelable {
    /**
     * Mirrors writeToParcel one field at a time; locale and agreement type are asserted non-null,
     * so a parcel holding null there throws here.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()!!,
            AgreementType.valueOf(parcel.readString()!!),
            Car.CREATOR.createFromParcel(parcel),
            User.CREATOR.createFromParcel(parcel),
            User.CREATOR.createFromParcel(parcel))

    /**
     * Nested objects go in without a class name, so the reader must call Car then User then User
     * in this same order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(distance)
        out.writeString(displayDistance)
        out.writeString(displayStartDate)
        out.writeString(displayEndDate)
        out.writeString(displayPrice)
        out.writeString(displayPricePerExtraDistanceUnit)
        out.writeString(displayPricePerEnergyUnit)
        out.writeString(displayDeductible)
        out.writeString(displayNoDamageDeclarationFree)
        out.writeString(locale)
        // The enum is stored by its name, and the constructor uses valueOf to rebuild it, which
        // throws if the name is unknown.
        out.writeString(agreementType.name)
        car.writeToParcel(out, flags)
        owner.writeToParcel(out, flags)
        driver.writeToParcel(out, flags)
    }

    override fun describeContents() = 0

    /**
     * Naming the companion CREATOR gives the class a static CREATOR field, where Android looks for
     * a Parcelable creator.
     */
    companion object CREATOR : Parcelable.Creator<Rental> {
        override fun createFromParcel(parcel: Parcel) = Rental(parcel)

        override fun newArray(size: Int) = arrayOfNulls<Rental?>(size)
    }
}
