/*
 * Turns an OpenAgreement's check-in data into a sectioned JSON document for presentation. A
 * PresentableBuilder is given a context switched to the rental's locale, so labels resolve in that
 * language. Sections are then appended in a fixed order: driver, owner, car, interior inspection,
 * rental and insurance. Any exception during assembly is reported and swallowed. The locale is
 * always restored, and whatever sections were added before the failure are still serialized.
 */
package com.syvafen.android.domain.open.agreement;

import android.content.Context;
import android.util.Log;

import com.syvafen.android.R;
import com.syvafen.android.data.model.car.Car;
import com.syvafen.android.data.model.open.agreement.OpenAgreement;
import com.syvafen.android.data.model.open.agreement.OpenAgreementCheckin;
import com.syvafen.android.data.model.open.agreement.OpenAgreementFuel;
import com.syvafen.android.data.model.open.agreement.OpenAgreementLock;
import com.syvafen.android.data.model.open.agreement.OpenAgreementRental;
import com.syvafen.android.data.model.open.agreement.OpenAgreementUser;
import com.syvafen.android.domain.common.LocaleContextWrapper;
import com.syvafen.android.domain.rental.presentable.PresentableBuilder;
import com.syvafen.android.util.CrashlyticsUtils;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.util.ObjectUtils;

public class OpenCheckinPresentableBuilder {
    private static final String TAG = LogUtil.makeLogTag(OpenCheckinPresentableBuilder.class);

    /**
     * The original context, kept unchanged. Localised resources go through the wrapper created in
     * build.
     */
    private final Context mContext;
    private final OpenAgreement mAgreement;

    public OpenCheckinPresentableBuilder(Context context, OpenAgreement agreement) {
        mContext = context;
        mAgreement = agreement;
    }

    /**
     * Each call rebuilds the document from the stored agreement, swapping the locale on a new
     * wrapper each time.
     */
    public String toJson() {
        PresentableBuilder builder = build(mAgreement);
        return builder.toJson();
    }

    private PresentableBuilder build(OpenAgreement openAgreement) {
        LocaleContextWrapper contextWrapper = new LocaleContextWrapper(mContext);
        // The wrapper is created per build. Its locale change lasts only until rollbackLocale in
        // the finally block.
        contextWrapper.setLocale(openAgreement.rental().locale());

        PresentableBuilder builder = new PresentableBuilder(contextWrapper);

        // Catching every Exception means null sub-objects or bad data give a partial document
        // instead of a crash. The exception is sent to Crashlytics and logcat.
        try {
            buildAgreementPresentable(openAgreement, builder);
        } catch (Exception e) {
            CrashlyticsUtils.logException(e);
            Log.e(TAG, e.getMessage(), e);
        } finally {
            // Runs whether or not assembly failed, so the locale is restored before the builder is
            // returned.
            contextWrapper.rollbackLocale();
        }
        return builder;
    }

    private void buildAgreementPresentable(OpenAgreement openAgreement, PresentableBuilder builder) {
        // Sections appear in the JSON in the order of these calls, because each beginSection
        // starts a new section after the previous one.
        buildDriver(openAgreement, builder);
        buildOwner(openAgreement, builder);
        buildCar(openAgreement, builder);
        buildInsideInspection(openAgreement, builder);
        buildRental(openAgreement, builder);
    }

    private void buildDriver(OpenAgreement openAgreement, PresentableBuilder builder) {
        OpenAgreementUser driver = openAgreement.rental().driver();
        // Each row pairs a localised label resource with a display value and a stable key, such as
        // "full_name", which the JSON output carries.
        builder.beginSection(R.string.agreement_driver_header, "driver")
                .addRow(R.string.agreement_account_full_name_label, driver.getFullNameCompat(), "full_name")
                .addRow(R.string.agreement_driver_birth_info_label, driver.getDisplayBirth(), "birth_info")
                .addRow(R.string.agreement_driver_license_number_label, driver.getLicenceNumber(), "license_number")
                .addRow(R.string.agreement_driver_license_first_issue_date_label, driver.getDisplayLicenceFirstIssueDate(), "license_first_issue_date")
                .addRow(R.string.agreement_account_address_label, driver.getFullAddress(), "address");
    }

    private void buildOwner(OpenAgreement openAgreement, PresentableBuilder builder) {
        OpenAgreementUser owner = openAgreement.rental().owner();
        builder.beginSection(R.string.rental_summary_vehicle_owner_header, "owner")
                .addRow(R.string.agreement_account_full_name_label, owner.getFullNameCompat(), "full_name");
    }

    private void buildCar(OpenAgreement openAgreement, PresentableBuilder builder) {
        Car car = openAgreement.rental().car();
        builder.beginSection(R.string.agreement_car_header, "car")
                .addRow(R.string.rental_summary_car_details_label, car.getTitle(), "title")
                .addRow(R.string.rental_summary_car_plate_number_label, car.getPlateNumber(), "plate_number")
                .addRow(R.string.agreement_car_energy_label, car.getDisplayEnergy(), "energy");
    }

    private void buildInsideInspection(OpenAgreement openAgreement, PresentableBuilder builder) {
        // Only the interior inspection step's free-text description is shown for the check-in
        // inspection.
        OpenAgreementCheckin.InteriorInspection step = openAgreement.checkin().steps().interiorInspection();
        builder.beginSection(R.string.agreement_walkaround_inspection_inside_condition_header, "walkaround_inspection_inside_condition")
                .addRow(R.string.agreement_walkaround_inspection_inside_condition_modal_report_hint, step.description(), "inside_report");
    }

    private void buildRental(OpenAgreement openAgreement, PresentableBuilder builder) {
        OpenAgreementCheckin.Steps checkinSteps = openAgreement.checkin().steps();
        OpenAgreementRental rental = openAgreement.rental();
        OpenAgreementLock step = checkinSteps.unlock();
        OpenAgreementFuel fuel = checkinSteps.fuel();
        // The fuel level recorded at check-in wins. If it is null, the level left by the previous
        // rental is shown. For example, a null value with previous level 75 formats 75.
        Integer value = ObjectUtils.defaultIfNull(fuel.value(), fuel.previousRentalFuelLevel());
        // The fuel string is formatted through mContext rather than the locale wrapper.
        String gasLevel = mContext.getString(R.string.agreement_fuel_value_format, value);

        builder.beginSection(R.string.rental_summary_rental_header, "rental")
                .addRow(R.string.rental_summary_rental_start_date_label, rental.displayStartDate(), "start")
                .addRow(R.string.agreement_rental_end_date_label, rental.displayEndDate(), "end")
                .addRow(R.string.agreement_pickup_label, step.displayCompletedAt(), "pickup")
                .addRow(R.string.rental_summary_rental_distance_label, rental.displayDistance(), "distance")
                .addRow(R.string.agreement_fuel_gas_level_label, gasLevel, "gas_level")
                .addRow(R.string.agreement_rental_total_rental_price_label, rental.displayPrice(), "price");
        // Insurance is a separate section, opened straight after the rental rows on the same
        // builder.
        builder.beginSection(R.string.agreement_insurance_header, "insurance")
                .addRow(R.string.agreement_insurance_deductible_label, rental.displayDeductible(), "deductible");
    }
}
