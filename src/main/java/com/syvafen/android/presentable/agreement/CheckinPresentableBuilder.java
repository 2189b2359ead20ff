/*
 * Turns an Agreement's check-in data into a review presentation, either JSON or a list of
 * sections, by way of a PresentableBuilder. Each public call runs build afresh. build switches a
 * LocaleContextWrapper to the rental's locale, runs the per-section helpers in a fixed order, and
 * rolls the locale back in a finally block. The helpers read driver, owner, car, check-in
 * requirement and rental fields straight from the agreement and add labelled rows keyed by short
 * identifiers. Any error while building is logged, and the builder is still returned with whatever
 * rows were added before the error.
 */
package com.syvafen.android.presentable.agreement;

import android.content.Context;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.data.model.agreement.AgreementCar;
import com.syvafen.android.data.model.agreement.AgreementRental;
import com.syvafen.android.data.model.agreement.AgreementState;
import com.syvafen.android.data.model.agreement.AgreementStateTransition;
import com.syvafen.android.data.model.agreement.AgreementUser;
import com.syvafen.android.data.model.agreement.checkin.CheckinRequirements;
import com.syvafen.android.data.model.agreement.checkin.requirements.AdditionalDriverCheckinRequirement;
import com.syvafen.android.data.model.agreement.checkin.requirements.ExteriorInspectionCheckinRequirement;
import com.syvafen.android.data.model.agreement.checkin.requirements.GasCheckinRequirements;
import com.syvafen.android.data.model.agreement.checkin.requirements.LicenseCheckinRequirement;
import com.syvafen.android.data.model.agreement.checkin.requirements.MileageCheckinRequirement;
import com.syvafen.android.domain.common.LanguageUtils;
import com.syvafen.android.domain.common.LocaleContextWrapper;
import com.syvafen.android.domain.rental.presentable.PresentableBuilder;
import com.syvafen.android.domain.rental.presentable.PresentableSection;
import com.syvafen.android.util.DistanceNumberFormat;
import com.syvafen.android.utils.DateUtils;
import com.raltatia.timber.Timber;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CheckinPresentableBuilder {

    private final Context mContext;
    /**
     * Read only by toJson and toSections, which pass it to build; no builder state is kept between
     * calls.
     */
    private final Agreement mAgreement;

    public CheckinPresentableBuilder(Context context, Agreement agreement) {
        mContext = context;
        mAgreement = agreement;
    }

    /**
     * Builds a fresh presentation on every call, so repeated calls redo the work and pick up any
     * changes made to the agreement in between.
     */
    public String toJson() {
        return build(mAgreement).toJson();
    }

    public List<PresentableSection> toSections() {
        return build(mAgreement).toSections();
    }

    private PresentableBuilder build(Agreement agreement) {
        LocaleContextWrapper localeContextWrapper = new LocaleContextWrapper(mContext);
        localeContextWrapper.setLocale(agreement.rental.locale);
        // The builder is given the locale wrapper rather than mContext, so it works against the
        // context switched to the rental's locale.
        PresentableBuilder presentableBuilder = new PresentableBuilder(localeContextWrapper);
        try {
            buildAgreementPresentable(agreement, presentableBuilder);
        } catch (Throwable e) {
            Timber.e(e);
        } finally {
            // Runs whether or not building failed, so setLocale above is always paired with a
            // rollback.
            localeContextWrapper.rollbackLocale();
        }

        return presentableBuilder;
    }

    /**
     * The order of these calls sets the order in which sections are begun: driver, owner, car,
     * outside and inside inspection, then rental and insurance.
     */
    private void buildAgreementPresentable(Agreement agreement, PresentableBuilder builder) {
        buildDriver(agreement, builder);
        buildOwner(agreement, builder);
        buildCar(agreement, builder);
        buildExteriorInspection(agreement, builder);
        buildRental(agreement, builder);
    }

    private void buildDriver(Agreement agreement, PresentableBuilder builder) {
        // The agreement must carry check-in data; the license and additional-driver requirements
        // are optional, and their rows are skipped when they are null.
        CheckinRequirements checkinRequirements = agreement.agreementCheckin.checkinRequirements;
        LicenseCheckinRequirement licenseCheckinRequirement = checkinRequirements.licenseCheckinRequirement;
        List<AdditionalDriverCheckinRequirement> additionalDrivers = checkinRequirements.additionalDriverCheckinRequirements;

        AgreementUser driver = agreement.driver;

        builder.beginSection(R.string.checkin_review_driver_header, "driver")
                .addRow(R.string.checkin_review_full_name, driver.fullName, "full_name")
                .addRow(R.string.checkin_review_born, driver.displayBirth, "birth_info");

        if (licenseCheckinRequirement != null) {
            builder.addRow(R.string.checkin_review_license_number, licenseCheckinRequirement.number, "license_number");
        }

        builder.addRow(R.string.checkin_review_address, driver.getFullAddress(), "address");

        // A null list adds no row, and an empty list shows the localized "no" text; otherwise the
        // count is shown, so two extra drivers give "2".
        if (additionalDrivers != null) {
            String additionalDriversRow =
                    additionalDrivers.isEmpty() ?
                            getString(R.string.check_no) :
                            String.valueOf(additionalDrivers.size());

            builder.addRow(R.string.checkin_review_additional_driver, additionalDriversRow, "additional_drivers");
        }
    }

    private void buildOwner(Agreement agreement, PresentableBuilder builder) {
        AgreementUser owner = agreement.owner;
        builder.beginSection(R.string.checkin_review_owner_header, "owner")
                .addRow(R.string.checkin_review_full_name, owner.fullName, "full_name");
    }

    private void buildCar(Agreement agreement, PresentableBuilder builder) {
        AgreementCar car = agreement.car;
        // Mileage is formatted for the rental's locale, parsed from its language tag with
        // Locale.getDefault() passed as the alternative.
        DistanceNumberFormat distanceFormat = DistanceNumberFormat.getInstance(
                LanguageUtils.forLanguageTag(agreement.rental.locale, Locale.getDefault()));

        CheckinRequirements checkinRequirements = agreement.agreementCheckin.checkinRequirements;

        MileageCheckinRequirement mileageCheckinRequirement = checkinRequirements.mileageCheckinRequirement;
        GasCheckinRequirements gasCheckinRequirements = checkinRequirements.gasCheckinRequirements;

        // The mileage and gas requirements and the mileage value are required here; unlike the
        // energy row, they have no null branch.
        Integer mileage = mileageCheckinRequirement.mileage;
        Integer gasLevel = gasCheckinRequirements.level;

        builder.beginSection(R.string.checkin_review_vehicle_header, "car")
                .addRow(R.string.checkin_review_model, car.title, "title")
                .addRow(R.string.checkin_review_plate_number, car.plateNumber, "plate_number");

        String energy = car.displayEnergy;
        // The fuel type row appears only when the car has a display energy.
        if (energy != null)
            builder.addRow(R.string.checkin_review_fuel_type, energy, "energy");

        // Gas level is shown with a percent suffix, so a level of 75 shows "75%".
        builder.addRow(R.string.checkin_review_gas_level, gasLevel + "%", "gas_level")
                .addRow(R.string.checkin_review_mileage,
                        distanceFormat.format(mileage.intValue()),
                        "mileage");
    }

    private void buildExteriorInspection(Agreement agreement, PresentableBuilder builder) {
        CheckinRequirements checkinRequirements = agreement.agreementCheckin.checkinRequirements;
        ExteriorInspectionCheckinRequirement exteriorInspectionCheckinRequirement =
                checkinRequirements.exteriorInspectionCheckinRequirement;
        // Null conditions become empty strings, so both inspection rows are always added, each in
        // its own section and without a row label.
        String outside = emptyIfNull(exteriorInspectionCheckinRequirement.outsideCondition);
        String inside = emptyIfNull(exteriorInspectionCheckinRequirement.insideCondition);

        builder.beginSection(R.string.checkin_review_outside_condition_header, "walkaround_inspection_outside_condition")
                .addRow(outside, "outside_condition");

        builder.beginSection(R.string.checkin_review_inside_condition_header, "walkaround_inspection_inside_condition")
                .addRow(inside, "inside_condition");
    }

    private void buildRental(Agreement agreement, PresentableBuilder builder) {
        AgreementRental agreementRental = agreement.rental;
        // The rental section carries a footer as well as a header; the end row uses the
        // estimated-end label with the precomputed display end date.
        builder.beginSection(R.string.checkin_review_rental_header, R.string.checkin_review_rental_footer, "rental")
                .addRow(R.string.rental_agreement_review_starts_at, getDisplayStartDate(agreement), "start")
                .addRow(R.string.rental_agreement_review_ends_at_estimated, agreementRental.displayEndDate, "end")
                .addRow(R.string.checkin_review_distance, agreementRental.displayDistance, "distance")
                .addRow(R.string.checkin_review_price, agreementRental.displayPrice, "price");
        // The deductible gets its own insurance section, placed after the rental section.
        builder.beginSection(R.string.checkin_review_deductible_header, "insurance")
                .addRow(R.string.checkin_review_deductible, agreementRental.displayDeductible, "deductible");
    }

    /**
     * Resolves through mContext, not through the locale wrapper given to the builder.
     */
    private String getString(int resourceId) {
        return mContext.getString(resourceId);
    }

    private static String emptyIfNull(String str) {
        return str == null ? "" : str;
    }

    /**
     * Once the agreement has a CheckinClose transition, its recorded time is formatted and shown
     * as the start; before that, the rental's precomputed display start date is used.
     */
    private String getDisplayStartDate(Agreement agreement) {
        AgreementRental agreementRental = agreement.rental;
        AgreementStateTransition stateTransition = Agreement.getTransitionForState(agreement, AgreementState.CheckinClose);

        if (stateTransition == null) {
            return agreementRental.displayStartDate;
        }

        Date transitionDate = stateTransition.transitionAt;

        return DateUtils.formatLocaleDateTime(mContext, transitionDate);
    }

}
