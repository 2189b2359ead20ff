package com.syvafen.android.domain.rental.agreement

import android.content.Context
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.domain.common.LanguageUtils
import com.syvafen.android.domain.common.LocaleContextWrapper
import com.syvafen.android.domain.rental.presentable.PresentableBuilder
import com.syvafen.android.domain.rental.presentable.PresentableSection
import com.syvafen.android.util.DistanceNumberFormat
import com.syvafen.android.utils.DateUtils
import com.raltatia.timber.Timber
import com.zalnorex.voiturelib.R
import java.util.Locale

/**
 * The record of a connected car's check-in as the server keeps it with the agreement
 * (`agreement_presentable`): driver, owner, car with the fuel level and mileage read at
 * check-in, and the rental. Written in the rental's language; rebuilt on every call.
 */
class CheckinPresentableBuilder(private val context: Context, private val agreement: Agreement) {

    fun toJson(): String = build().toJson()

    fun toSections(): List<PresentableSection> = build().toSections()

    private fun build(): PresentableBuilder = buildInLocale(context, agreement) { builder ->
        val rental = agreement.rental
        val steps = agreement.checkin?.steps
        val distanceFormat = DistanceNumberFormat.getInstance(LanguageUtils.forLanguageTag(rental.locale, Locale.getDefault()))

        builder.beginSection(R.string.checkin_review_driver_header, "driver")
            .addRow(R.string.checkin_review_full_name, rental.driver.fullName, "full_name")
            .addRow(R.string.checkin_review_born, rental.driver.displayBirth, "birth_info")
            .addRow(R.string.checkin_review_license_number, rental.driver.licenceNumber, "license_number")
            .addRow(R.string.checkin_review_address, rental.driver.fullAddress, "address")

        builder.beginSection(R.string.checkin_review_owner_header, "owner")
            .addRow(R.string.checkin_review_full_name, rental.owner.fullName, "full_name")

        builder.beginSection(R.string.checkin_review_vehicle_header, "car")
            .addRow(R.string.checkin_review_model, rental.car.title, "title")
            .addRow(R.string.checkin_review_plate_number, rental.car.plateNumber, "plate_number")
        rental.car.displayEnergy?.let { builder.addRow(R.string.checkin_review_fuel_type, it, "energy") }
        // The level the user confirmed, else the previous rental's, as posted with the check-in.
        val fuel = steps?.fuel
        (fuel?.value ?: fuel?.previousRentalFuelLevel)?.let {
            builder.addRow(R.string.checkin_review_gas_level, "$it%", "gas_level")
        }
        steps?.mileage?.value?.let {
            builder.addRow(R.string.checkin_review_mileage, distanceFormat.format(it), "mileage")
        }

        // The start is the time the car was unlocked, when it was.
        val startDate = steps?.unlock?.completedAt?.let { DateUtils.formatLocaleDateTime(context, it) }
            ?: rental.displayStartDate
        builder.beginSection(R.string.checkin_review_rental_header, R.string.checkin_review_rental_footer, "rental")
            .addRow(R.string.rental_agreement_review_starts_at, startDate, "start")
            .addRow(R.string.rental_agreement_review_ends_at_estimated, rental.displayEndDate, "end")
            .addRow(R.string.checkin_review_distance, rental.displayDistance, "distance")
            .addRow(R.string.checkin_review_price, rental.displayPrice, "price")
        builder.beginSection(R.string.checkin_review_deductible_header, "insurance")
            .addRow(R.string.checkin_review_deductible, rental.displayDeductible, "deductible")
    }
}

/**
 * The record of a connected car's check-out: damages declared, fuel level and mileage at
 * check-out, the distance driven since check-in and the end of the rental.
 */
class CheckoutPresentableBuilder(private val context: Context, private val agreement: Agreement) {

    fun toJson(): String = build().toJson()

    fun toSections(): List<PresentableSection> = build().toSections()

    private fun build(): PresentableBuilder = buildInLocale(context, agreement) { builder ->
        val rental = agreement.rental
        val steps = agreement.checkout?.steps
        val distanceFormat = DistanceNumberFormat.getInstance(LanguageUtils.forLanguageTag(rental.locale, Locale.getDefault()))

        builder.beginSection(R.string.checkout_review_report_header, "report")
        val damaged = steps?.damages?.hasDeclaredDamages == true
        builder.addRow(
            R.string.checkout_review_damaged_vehicle,
            context.getString(if (damaged) R.string.check_yes else R.string.check_no),
            "damaged_vehicle"
        )
        val checkoutMileage = steps?.mileage?.value
        val checkinMileage = agreement.checkin?.steps?.mileage?.value
        // Only when both readings exist, e.g. 12000 at check-in and 12350 now give 350.
        if (checkoutMileage != null && checkinMileage != null) {
            builder.addRow(
                R.string.checkout_review_distance_driven,
                distanceFormat.format(checkoutMileage - checkinMileage),
                "distance_driven"
            )
        }
        val fuel = steps?.fuel
        (fuel?.value ?: fuel?.previousRentalFuelLevel)?.let {
            builder.addRow(R.string.checkout_review_gas_level, "$it%", "gas_level")
        }

        // The end is the time the car was locked, when it was.
        val endDate = steps?.lock?.completedAt?.let { DateUtils.formatLocaleDateTime(context, it) }
            ?: rental.displayEndDate
        builder.beginSection(R.string.checkin_review_rental_header, "rental")
            .addRow(R.string.rental_agreement_review_ends_at, endDate, "end")
    }
}

/**
 * Runs [block] with the context switched to the rental's language, and always switches it back.
 * A failure is logged and the sections built so far are kept.
 */
private fun buildInLocale(
    context: Context,
    agreement: Agreement,
    block: (PresentableBuilder) -> Unit,
): PresentableBuilder {
    val localeContext = LocaleContextWrapper(context)
    localeContext.setLocale(agreement.rental.locale)
    val builder = PresentableBuilder(localeContext)
    try {
        block(builder)
    } catch (e: Exception) {
        Timber.e(e)
    } finally {
        localeContext.rollbackLocale()
    }
    return builder
}
