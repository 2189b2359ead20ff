/*
 * Shows a recap of the fuel and mileage readings taken at check-in and at checkout, with a footer
 * about extra cost when the rental has a display price. bindAgreement reads the lateinit view
 * fields, so it can only work after onViewCreated has looked them up. It splits the work between
 * bindFuel and bindMileage, and each hides its whole section when either reading is missing. The
 * primary button is set to Next on each resume, and a click moves on through assembleAndNext.
 */
package com.syvafen.android.presentation.rental.agreement.checkout

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.Fuel
import com.syvafen.android.data.model.rental.agreement.Mileage
import com.syvafen.android.data.model.rental.agreement.Rental
import com.syvafen.android.domain.common.LanguageUtils
import com.syvafen.android.presentation.rental.agreement.common.AbstractAgreementFragment
import com.syvafen.android.util.DistanceNumberFormat
import com.syvafen.android.utils.MeasurementSystem
import com.syvafen.android.view.TitleValueTextView
import java.util.Locale

/**
 * Fragment dedicated to showing readings made during the rental.
 */
class ReadingRecapCheckoutFragment : AbstractAgreementFragment(R.layout.fragment_agreement_reading_recap) {

    /**
     * Assigned in onViewCreated; reading any of these fields earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var titleTextView: TextView
    private lateinit var fuelSectionTitleTextView: TextView
    private lateinit var fuelSection: View
    private lateinit var fuelCheckinTitleValueTextView: TitleValueTextView
    private lateinit var fuelCheckoutTitleValueTextView: TitleValueTextView
    private lateinit var fuelFooterTextView: TextView
    private lateinit var mileageSection: View
    private lateinit var mileageIncludedTitleValueTextView: TitleValueTextView
    private lateinit var mileageDrivenTitleValueTextView: TitleValueTextView
    private lateinit var mileageFooterTextView: TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        titleTextView = view.findViewById(android.R.id.title)
        fuelSectionTitleTextView = view.findViewById(R.id.reading_recap_fuel_section_title)
        fuelSection = view.findViewById(R.id.reading_recap_fuel_section)
        fuelCheckinTitleValueTextView = view.findViewById(R.id.reading_recap_fuel_checkin)
        fuelCheckoutTitleValueTextView = view.findViewById(R.id.reading_recap_fuel_checkout)
        fuelFooterTextView = view.findViewById(R.id.reading_recap_fuel_footer)
        mileageSection = view.findViewById(R.id.reading_recap_mileage_section)
        mileageIncludedTitleValueTextView = view.findViewById(R.id.reading_recap_mileage_included)
        mileageDrivenTitleValueTextView = view.findViewById(R.id.reading_recap_mileage_driven)
        mileageFooterTextView = view.findViewById(R.id.reading_recap_mileage_footer)
        // The lookups come before super, so every field is assigned before the base class's own
        // onViewCreated runs.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logI("reading_recap_checkout")
    }

    /**
     * Runs on every resume, so the button setup is applied again whenever this step comes back to
     * the foreground.
     */
    override fun onResume() {
        super.onResume()

        val callback = requireCallback()
        callback.setPrimaryButton(R.string.check_next)
        callback.hideSecondaryButton()
    }

    override fun onPrimaryButtonClick() {
        super.onPrimaryButtonClick()
        assembleAndNext()
    }

    override fun bindAgreement(agreement: Agreement) {
        // Throws when the agreement has no checkout. Fuel may be absent and is passed on as
        // nullable.
        val checkout = agreement.checkout!!
        val rental = agreement.rental

        bindFuel(checkout.steps.fuel, rental)

        // Mileage, unlike fuel, is asserted non-null, so a missing mileage step throws instead of
        // hiding its section.
        val mileage = checkout.steps.mileage!!
        bindMileage(mileage, rental)
    }

    private fun bindFuel(fuel: Fuel?, rental: Rental) {
        // A null fuel counts as non-electric, so the standard titles are shown.
        val isElectric = fuel?.isElectric == true
        if (isElectric) {
            titleTextView.setText(R.string.agreement_driver_checkout_readings_recap_electric_title)
            fuelSectionTitleTextView.setText(R.string.agreement_driver_checkout_readings_recap_fuel_electric_header)
        } else {
            titleTextView.setText(R.string.agreement_driver_checkout_readings_recap_title)
            fuelSectionTitleTextView.setText(R.string.agreement_driver_checkout_readings_recap_fuel_header)
        }

        val checkinValue = fuel?.checkinValue
        val checkoutValue = fuel?.value
        // Both readings are required. If either is null, the whole fuel section is hidden.
        if (checkinValue != null && checkoutValue != null) {
            val checkinTitleValue = checkinValue
            val checkoutTitleValue = checkoutValue
            fuelSection.visibility = View.VISIBLE
            // Readings are shown as percentages, so a reading of 75 becomes "75%".
            fuelCheckinTitleValueTextView.setValue("$checkinTitleValue%")
            fuelCheckoutTitleValueTextView.setValue("$checkoutTitleValue%")

            val displayPricePerEnergyUnit = rental.displayPricePerEnergyUnit
            // The unit label comes from the rental's locale, not the device locale. The volume
            // unit is used even for electric cars.
            val measurementSystem = MeasurementSystem.forLocale(rental.locale)

            if (displayPricePerEnergyUnit == null) {
                fuelFooterTextView.visibility = View.GONE
            } else {
                // The wording compares checkout to check-in. For example, 40 at checkout after 60
                // at check-in picks the "less" text, and equal readings pick the "equal" text.
                val footerResId = when {
                    checkoutValue > checkinValue ->
                        R.string.agreement_driver_checkout_readings_recap_fuel_footer_more

                    checkoutValue < checkinValue ->
                        R.string.agreement_driver_checkout_readings_recap_fuel_footer_less

                    else ->
                        R.string.agreement_driver_checkout_readings_recap_fuel_footer_equal
                }

                // The price goes in as the first format argument and the unit label as the second.
                fuelFooterTextView.text = getString(footerResId, displayPricePerEnergyUnit, measurementSystem.volumeUnit.label)
                fuelFooterTextView.visibility = View.VISIBLE
            }
        } else {
            fuelSection.visibility = View.GONE
        }
    }

    private fun bindMileage(mileage: Mileage?, rental: Rental) {
        val checkinValue = mileage?.checkinValue
        val checkoutValue = mileage?.value
        // A null check on mileage is implied by the non-null readings, but it is spelled out so
        // mileage smart-casts for distanceDriven below.
        if (mileage != null && checkinValue != null && checkoutValue != null) {
            // The formatter takes the rental's locale, with the device default locale also passed
            // in.
            val formatter = DistanceNumberFormat.getInstance(LanguageUtils.forLanguageTag(rental.locale, Locale.getDefault()))

            val mileageIncluded = rental.distance
            // Asserted non-null, even though only the check-in and checkout readings were checked.
            val mileageDriven = mileage.distanceDriven!!

            mileageSection.visibility = View.VISIBLE
            mileageIncludedTitleValueTextView.setValue(formatter.format(mileageIncluded))
            mileageDrivenTitleValueTextView.setValue(formatter.format(mileageDriven))

            // The extra wording is used only when driven distance strictly exceeds included
            // distance; 300 driven against 300 included still gets the included text.
            val footerResId =
                if (mileageDriven > mileageIncluded) {
                    R.string.agreement_driver_checkout_readings_recap_mileage_footer_extra
                } else {
                    R.string.agreement_driver_checkout_readings_recap_mileage_footer_included
                }

            val displayPricePerExtraDistanceUnit = rental.displayPricePerExtraDistanceUnit
            // Without a price per extra distance unit there is nothing to quote, so the footer is
            // hidden.
            if (displayPricePerExtraDistanceUnit == null) {
                mileageFooterTextView.visibility = View.GONE
            } else {
                // The unit label comes before the price here, the reverse of the fuel footer's
                // argument order. The label comes from the formatter's measurement system.
                mileageFooterTextView.text = getString(footerResId, formatter.measurementSystem.lengthUnit.label, displayPricePerExtraDistanceUnit)
                mileageFooterTextView.visibility = View.VISIBLE
            }
        } else {
            // Reached when the mileage step is null or either of its readings is missing.
            mileageSection.visibility = View.GONE
        }
    }
}
