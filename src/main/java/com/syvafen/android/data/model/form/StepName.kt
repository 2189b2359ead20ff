/*
 * Names each step of the registration and new-car forms as a parcelable type that carries the
 * fragment class used to show it. The companion map holds each step's string key and serves both
 * directions: create turns a key into the shared map instance, and name() finds an instance's key
 * by matching its class simple name against the map values. Parcelling writes only that key and
 * rebuilds the step through create. Keys missing from the map become Unknown, which keeps its own
 * string.
 */
package com.syvafen.android.data.model.form

import android.os.Parcel
import android.os.Parcelable
import com.syvafen.android.presentation.common.form.GreetingsFragment
import com.syvafen.android.presentation.common.form.ViewFormStepFragment
import com.syvafen.android.presentation.newcarform.CallbackNewCarFormFragment
import com.syvafen.android.presentation.newcarform.ContactNewCarFormFragment
import com.syvafen.android.presentation.newcarform.MaintainedAndCertificationNewCarFormFragment
import com.syvafen.android.presentation.newcarform.ModelNewCarFormFragment
import com.syvafen.android.presentation.newcarform.ParkingAddressNewCarFormFragment
import com.syvafen.android.presentation.newcarform.PricingBifurcationNewCarFormFragment
import com.syvafen.android.presentation.newcarform.TermsOfServicesNewCarFormFragment
import com.syvafen.android.presentation.newcarform.VariablePricingConfigurationNewCarFormFragment
import com.syvafen.android.presentation.newcarform.bifurcation.BifurcationNewCarFormFragment
import com.syvafen.android.presentation.newcarform.nonconnect.UsNonConnectInformationNewCarFormFragment
import com.syvafen.android.presentation.newcarform.pricing.PricingEducationDailyPriceNewCarFormFragment
import com.syvafen.android.presentation.newcarform.pricing.smartpricing.EducationSeasonalityNewCarFormFragment
import com.syvafen.android.presentation.newcarform.pricing.smartpricing.SmartPricingConfigurationNewCarFormFragment
import com.syvafen.android.presentation.newcarform.pricing.us.UsPricingEducationNewCarFormFragment
import com.syvafen.android.presentation.registration.steps.AddressRegistrationFragment
import com.syvafen.android.presentation.registration.steps.BankIdRegistrationFragment
import com.syvafen.android.presentation.registration.steps.LicenseRegistrationFragment
import com.syvafen.android.presentation.registration.steps.PhoneNumberRegistrationFragment
import com.syvafen.android.presentation.registration.steps.PhoneNumberVerificationRegistrationFragment

/**
 * Subclasses are plain classes with no equals, so two instances of the same step are equal only
 * when they are the same object. fragmentName repeats across steps, so it cannot identify a step
 * on its own.
 */
sealed class StepName(
    val fragmentName: Class<*>,
    private val stepName: String? = null
) : Parcelable {

    /**
     * Only Unknown passes a stepName, so every other subclass resolves its key by lookup; for
     * example Registration.Address has simple name "Address", which matches the map value under
     * "address".
     */
    fun name(): String {
        return stepName ?: getStepMapKey(javaClass.simpleName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the key is written, because create restores fragmentName through the subclass it picks.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name())
    }

    // Finds the map key of the registered step whose class has the given simple name
    private fun getStepMapKey(value: String): String {
        // The match relies on every map value having a distinct simple name, which holds for the
        // current entries; mapOf keeps insertion order, so the first listed key would win on a
        // clash.
        for (entry in stepsMap.entries) {
            if (entry.value.javaClass.simpleName == value) {
                return entry.key
            }
        }

        // A subclass absent from the map gets an empty key, which reads back from a parcel as
        // Unknown("").
        return ""
    }

    /**
     * The given string is kept as the name, so an unmatched key such as "foo" parcels as "foo" and
     * reads back as Unknown("foo").
     */
    class Unknown(stepName: String) : StepName(ViewFormStepFragment::class.java, stepName)

    object Common {
        class Greetings : StepName(GreetingsFragment::class.java)
    }

    object NewCarForm {
        class Bifurcation : StepName(BifurcationNewCarFormFragment::class.java)

        class Callback : StepName(CallbackNewCarFormFragment::class.java)

        class Contact : StepName(ContactNewCarFormFragment::class.java)

        class MaintainedAndCertification : StepName(MaintainedAndCertificationNewCarFormFragment::class.java)

        class Model : StepName(ModelNewCarFormFragment::class.java)

        class PricingBifurcation : StepName(PricingBifurcationNewCarFormFragment::class.java)

        class PricingEducationDailyPrice : StepName(PricingEducationDailyPriceNewCarFormFragment::class.java)

        class PricingEducationSeasonality : StepName(EducationSeasonalityNewCarFormFragment::class.java)

        /**
         * Reuses the greetings fragment while keeping its own key, pricing_introduction.
         */
        class PricingIntroduction : StepName(GreetingsFragment::class.java)

        /**
         * The three parking-address steps share one fragment and differ only by key and class.
         */
        class PrivateParkingAddress : StepName(ParkingAddressNewCarFormFragment::class.java)

        class PublicParkingAddress : StepName(ParkingAddressNewCarFormFragment::class.java)

        class SmartPricingConfiguration : StepName(SmartPricingConfigurationNewCarFormFragment::class.java)

        class StandardParkingAddress : StepName(ParkingAddressNewCarFormFragment::class.java)

        class Tos : StepName(TermsOfServicesNewCarFormFragment::class.java)

        class UsNonConnectInformation : StepName(UsNonConnectInformationNewCarFormFragment::class.java)

        class UsPricingEducation : StepName(UsPricingEducationNewCarFormFragment::class.java)

        class VariablePricingConfiguration : StepName(VariablePricingConfigurationNewCarFormFragment::class.java)
    }

    object Registration {
        class Address : StepName(AddressRegistrationFragment::class.java)

        /**
         * These registration steps, like Unknown, use the generic ViewFormStepFragment.
         */
        class ApproximateLicenseIssueDate : StepName(ViewFormStepFragment::class.java)

        class BankId : StepName(BankIdRegistrationFragment::class.java)

        class BirthDate : StepName(ViewFormStepFragment::class.java)

        class LicenseCountry : StepName(LicenseRegistrationFragment::class.java)

        class LicenseIssueDate : StepName(ViewFormStepFragment::class.java)

        class LicenseNumber : StepName(ViewFormStepFragment::class.java)

        class PhoneNumber : StepName(PhoneNumberRegistrationFragment::class.java)

        class PhoneNumberVerification : StepName(PhoneNumberVerificationRegistrationFragment::class.java)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<StepName> = object : Parcelable.Creator<StepName> {
            override fun createFromParcel(source: Parcel): StepName {
                // A null string from the parcel returns Unknown("") without calling create.
                return create(source.readString() ?: return Unknown(""))
            }

            override fun newArray(size: Int): Array<StepName?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns the shared map instance rather than a new one, so repeated calls with the same
         * key yield the same object; matching is exact, so "Address" does not find "address".
         */
        fun create(stepName: String): StepName {
            return stepsMap[stepName] ?: Unknown(stepName)
        }

        /**
         * Maps each key to one instance of its step. Two keys differ from their class names
         * (pricing_smart_pricing for SmartPricingConfiguration, pricing_variable_pricing for
         * VariablePricingConfiguration), so a key cannot be derived from the class name alone.
         */
        val stepsMap: Map<String, StepName> = mapOf(
            "address" to Registration.Address(),
            "approximate_license_issue_date" to Registration.ApproximateLicenseIssueDate(),
            "bank_id" to Registration.BankId(),
            "bifurcation" to NewCarForm.Bifurcation(),
            "birth_date" to Registration.BirthDate(),
            "callback" to NewCarForm.Callback(),
            "contact" to NewCarForm.Contact(),
            "greetings" to Common.Greetings(),
            "license_country" to Registration.LicenseCountry(),
            "license_issue_date" to Registration.LicenseIssueDate(),
            "license_number" to Registration.LicenseNumber(),
            "maintained_and_certification" to NewCarForm.MaintainedAndCertification(),
            "model" to NewCarForm.Model(),
            "phone_number" to Registration.PhoneNumber(),
            "phone_number_verification" to Registration.PhoneNumberVerification(),
            "pricing_bifurcation" to NewCarForm.PricingBifurcation(),
            "pricing_education_daily_price" to NewCarForm.PricingEducationDailyPrice(),
            "pricing_education_seasonality" to NewCarForm.PricingEducationSeasonality(),
            "pricing_introduction" to NewCarForm.PricingIntroduction(),
            "pricing_smart_pricing" to NewCarForm.SmartPricingConfiguration(),
            "pricing_variable_pricing" to NewCarForm.VariablePricingConfiguration(),
            "public_parking_address" to NewCarForm.PublicParkingAddress(),
            "private_parking_address" to NewCarForm.PrivateParkingAddress(),
            "standard_parking_address" to NewCarForm.StandardParkingAddress(),
            "tos" to NewCarForm.Tos(),
            "us_non_connect_information" to NewCarForm.UsNonConnectInformation(),
            "us_pricing_education" to NewCarForm.UsPricingEducation()
        )
    }
}
