/*
 * Turns an Agreement's check-out data into a review presentation, as JSON or as sections, built
 * afresh on each call through a PresentableBuilder. build switches a LocaleContextWrapper to the
 * rental's locale, fills a report section, a rental section and an optional section for other
 * problems, and rolls the locale back in a finally block. Only IOException is caught and logged.
 * Any other exception leaves build after the rollback and reaches the caller.
 */
package com.syvafen.android.presentable.agreement;

import android.content.Context;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.data.model.agreement.AgreementCheckout;
import com.syvafen.android.data.model.agreement.AgreementRental;
import com.syvafen.android.data.model.agreement.AgreementState;
import com.syvafen.android.data.model.agreement.AgreementStateTransition;
import com.syvafen.android.data.model.agreement.checkout.CheckoutGasAdjustment;
import com.syvafen.android.data.model.agreement.checkout.CheckoutRequirements;
import com.syvafen.android.data.model.agreement.checkout.requirements.ExteriorInspectionCheckoutRequirement;
import com.syvafen.android.data.model.agreement.checkout.requirements.GasCheckoutRequirements;
import com.syvafen.android.data.model.agreement.checkout.requirements.OtherProblemsCheckoutRequirements;
import com.syvafen.android.domain.common.LanguageUtils;
import com.syvafen.android.domain.common.LocaleContextWrapper;
import com.syvafen.android.domain.rental.presentable.PresentableBuilder;
import com.syvafen.android.domain.rental.presentable.PresentableSection;
import com.syvafen.android.util.DistanceNumberFormat;
import com.syvafen.android.util.StringUtils;
import com.syvafen.android.utils.DateUtils;
import com.raltatia.timber.Timber;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CheckoutPresentableBuilder {

    private final Context mContext;
    private final Agreement mAgreement;

    public CheckoutPresentableBuilder(Context context, Agreement agreement) {
        mContext = context;
        mAgreement = agreement;
    }

    /**
     * Each call rebuilds from the agreement through build.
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
        PresentableBuilder presentableBuilder = new PresentableBuilder(localeContextWrapper);

        try {
            buildAgreementPresentable(agreement, presentableBuilder);
        } catch (IOException exception) {
            Timber.e(exception);
        } finally {
            localeContextWrapper.rollbackLocale();
        }

        return presentableBuilder;
    }

    private void buildAgreementPresentable(Agreement agreement, PresentableBuilder builder) throws IOException {
        // Checkout data, its requirements and the gas adjustment are all read without null checks,
        // so each must be present.
        AgreementCheckout agreementCheckout = agreement.agreementCheckout;
        CheckoutRequirements checkoutRequirements = agreementCheckout.checkoutRequirements;
        ExteriorInspectionCheckoutRequirement exteriorInspectionCheckoutRequirement =
                checkoutRequirements.exteriorInspectionCheckoutRequirement;
        GasCheckoutRequirements gasCheckoutRequirements = checkoutRequirements.gasCheckoutRequirements;
        CheckoutGasAdjustment checkoutGasAdjustment = agreementCheckout.checkoutGasAdjustment;
        OtherProblemsCheckoutRequirements otherProblemsCheckoutRequirements = checkoutRequirements.otherProblemsCheckoutRequirements;

        // One locale, taken from the rental's language tag with the default locale as the
        // alternative, drives both currency and distance formatting.
        Locale locale = LanguageUtils.forLanguageTag(agreement.rental.locale, Locale.getDefault());
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(locale);
        // Drops decimals, so an amount of 15 in a US locale prints as "$15" rather than "$15.00".
        currencyFormat.setMaximumFractionDigits(0);

        DistanceNumberFormat distanceFormat = DistanceNumberFormat.getInstance(locale);

        // Report rows: damage as localized yes or no, distance from Agreement.getDistanceDriven,
        // and gas level as a percentage.
        builder.beginSection(R.string.checkout_review_report_header, "report")
                .addRow(R.string.checkout_review_damaged_vehicle,
                        exteriorInspectionCheckoutRequirement.hasBeenDamaged ? getString(R.string.check_yes) : getString(R.string.check_no),
                        "damaged_vehicle")
                .addRow(R.string.checkout_review_distance_driven, distanceFormat.format(Agreement.getDistanceDriven(agreement)), "distance_driven")
                .addRow(R.string.checkout_review_gas_level, gasCheckoutRequirements.level + "%", "gas_level");

        int gasCompensationAmount = checkoutGasAdjustment.amount;
        CheckoutGasAdjustment.CompensationDirection gasCompensationDirection = checkoutGasAdjustment.compensationDirection;

        // The compensation row is added only for a positive amount with a known direction; an
        // amount of 0 or a null direction leaves it out.
        if (gasCompensationAmount > 0 && gasCompensationDirection != null) {
            builder.addRow(R.string.checkout_review_gas_compensation,
                    formatGasCompensation(currencyFormat, gasCompensationAmount, gasCompensationDirection), "gas_compensation");
        }
        // Reuses the check-in rental header; the end row shows the actual close time when one is
        // recorded.
        builder.beginSection(R.string.checkin_review_rental_header, "rental")
                .addRow(R.string.rental_agreement_review_ends_at, getDisplayEndDate(agreement), "end");

        // The whole other section, header included, is skipped when StringUtils.isTrimEmpty
        // reports the note as empty.
        if (!StringUtils.isTrimEmpty(otherProblemsCheckoutRequirements.value)) {
            builder.beginSection(R.string.checkout_review_other_header, "other");
            builder.addRow(otherProblemsCheckoutRequirements.value, "other_problems");
        }
    }

    private String formatGasCompensation(NumberFormat currencyFormat, int amount,
                                         CheckoutGasAdjustment.CompensationDirection direction) {
        // TO_DRIVER picks the driver template and any other direction picks the owner template;
        // the formatted amount is passed as the template's argument.
        int headerResourceId = direction == CheckoutGasAdjustment.CompensationDirection.TO_DRIVER
                ? R.string.checkout_review_amount_driver : R.string.checkout_review_amount_owner;

        String amountText = currencyFormat.format(amount);
        return mContext.getString(headerResourceId, amountText);
    }

    private String getString(int resourceId) {
        return mContext.getString(resourceId);
    }

    /**
     * Mirrors the check-in start date logic: uses the CheckoutClose transition time if one is
     * recorded, otherwise the precomputed display end date.
     */
    private String getDisplayEndDate(Agreement agreement) {
        AgreementRental agreementRental = agreement.rental;
        AgreementStateTransition stateTransition =
                Agreement.getTransitionForState(agreement, AgreementState.CheckoutClose);

        if (stateTransition == null) {
            return agreementRental.displayEndDate;
        }

        Date transitionDate = stateTransition.transitionAt;

        return DateUtils.formatLocaleDateTime(mContext, transitionDate);
    }
}
