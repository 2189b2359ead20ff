/*
 * Describes per-step settings that travel in parcels. The Type enum ties each settings kind to the
 * class that holds it, and Url is a parcelable pair of a display value and a link, read from JSON
 * through Gson's SerializedName keys.
 */
package com.syvafen.android.data.model.form

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.data.model.newcarform.BifurcationSettings
import com.syvafen.android.data.model.newcarform.CallbackSettings
import com.syvafen.android.data.model.newcarform.MaintainedAndCertificationSettings
import com.syvafen.android.data.model.newcarform.ParkingAddressSettings
import com.syvafen.android.data.model.newcarform.PricingEducationDailyPriceSettings
import com.syvafen.android.data.model.newcarform.PricingEducationSeasonalitySettings
import com.syvafen.android.data.model.newcarform.PricingSmartPricingSettings
import com.syvafen.android.data.model.newcarform.TermsOfServicesSettings
import com.google.gson.annotations.SerializedName
import kotlin.reflect.KClass

interface StepSettings : Parcelable {
    /**
     * Each constant's name is the upper-case form of a key in StepName.stepsMap, and itemClass is
     * not unique per constant: all three parking-address types share ParkingAddressSettings.
     */
    enum class Type(val itemClass: KClass<out StepSettings>) {
        TOS(TermsOfServicesSettings::class),
        CALLBACK(CallbackSettings::class),
        MAINTAINED_AND_CERTIFICATION(MaintainedAndCertificationSettings::class),
        PUBLIC_PARKING_ADDRESS(ParkingAddressSettings::class),
        PRIVATE_PARKING_ADDRESS(ParkingAddressSettings::class),
        STANDARD_PARKING_ADDRESS(ParkingAddressSettings::class),
        BIFURCATION(BifurcationSettings::class),
        PRICING_EDUCATION_DAILY_PRICE(PricingEducationDailyPriceSettings::class),
        PRICING_EDUCATION_SEASONALITY(PricingEducationSeasonalitySettings::class),
        PRICING_SMART_PRICING(PricingSmartPricingSettings::class)
    }

    /**
     * Url implements only Parcelable, not StepSettings, and either field may be null.
     */
    class Url(
        @SerializedName("value") val value: String?,
        @SerializedName("url") val url: String?
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(value)
            dest.writeString(url)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Url> = object : Parcelable.Creator<Url> {
                override fun createFromParcel(source: Parcel): Url {
                    // Kotlin evaluates arguments left to right, so the first string read goes to
                    // value and the second to url, matching the write order in writeToParcel.
                    return Url(source.readString(), source.readString())
                }

                override fun newArray(size: Int): Array<Url?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
