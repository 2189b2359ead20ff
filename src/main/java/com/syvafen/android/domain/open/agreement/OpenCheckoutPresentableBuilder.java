/*
 * Turns an OpenAgreement's check-out data into a single "summary" section of presentable JSON.
 * Labels resolve in the rental's locale through a temporary context wrapper. The section lists
 * distance driven, fuel level, damage report and drop-off time, taken from the checkout steps. The
 * locale is rolled back in a finally block, whether or not assembly succeeds.
 */
package com.syvafen.android.domain.open.agreement;

import android.content.Context;
import android.util.Log;

import com.syvafen.android.R;
import com.syvafen.android.data.model.open.agreement.OpenAgreement;
import com.syvafen.android.data.model.open.agreement.OpenAgreementCheckout;
import com.syvafen.android.data.model.open.agreement.OpenAgreementFuel;
import com.syvafen.android.data.model.open.agreement.OpenAgreementLock;
import com.syvafen.android.data.model.open.agreement.OpenAgreementMileage;
import com.syvafen.android.domain.common.LocaleContextWrapper;
import com.syvafen.android.domain.rental.presentable.PresentableBuilder;
import com.syvafen.android.util.CrashlyticsUtils;
import com.syvafen.android.util.DistanceNumberFormat;
import com.syvafen.android.util.LogUtil;

import java.io.IOException;
import java.util.Locale;

public class OpenCheckoutPresentableBuilder {
    private static final String TAG = LogUtil.makeLogTag(OpenCheckoutPresentableBuilder.class);

    private final Context mContext;
    private final OpenAgreement mAgreement;

    public OpenCheckoutPresentableBuilder(Context context, OpenAgreement agreement) {
        mContext = context;
        mAgreement = agreement;
    }

    public String toJson() {
        PresentableBuilder builder = build(mAgreement);
        return builder.toJson();
    }

    private PresentableBuilder build(OpenAgreement openAgreement) {
        LocaleContextWrapper contextWrapper = new LocaleContextWrapper(mContext);
        contextWrapper.setLocale(openAgreement.rental().locale());

        PresentableBuilder builder = new PresentableBuilder(contextWrapper);

        // Only IOException is caught and logged. Any other exception propagates to the toJson
        // caller, after the finally block has restored the locale.
        try {
            buildAgreementPresentable(openAgreement, builder);
        } catch (IOException e) {
            CrashlyticsUtils.logException(e);
            Log.e(TAG, e.getMessage(), e);
        } finally {
            contextWrapper.rollbackLocale();
        }
        return builder;
    }

    private void buildAgreementPresentable(OpenAgreement openAgreement, PresentableBuilder builder) throws IOException {
        // Distances are formatted with the rental's locale tag, independent of the device locale.
        DistanceNumberFormat distanceNumberFormat = DistanceNumberFormat.getInstance(Locale.forLanguageTag(openAgreement.rental().locale()));
        OpenAgreementCheckout.Steps checkoutSteps = openAgreement.checkout().steps();
        OpenAgreementMileage mileage = checkoutSteps.mileage();
        OpenAgreementFuel fuel = checkoutSteps.fuel();
        OpenAgreementLock lock = checkoutSteps.lock();
        OpenAgreementCheckout.Damages damages = checkoutSteps.damages();
        // A null damage flag counts as not damaged.
        boolean hasBeenDamaged = Boolean.TRUE.equals(damages.hasBeenDamaged());
        // The distance is read as a primitive int before formatting in the mileage row.
        int distanceDriven = mileage.getDistanceDriven();

        // When the vehicle was damaged, the row shows the driver's damage description. Otherwise
        // it shows the localised "no" string. The fuel row formats the checkout fuel value with no
        // fallback to an earlier level.
        builder.beginSection(R.string.agreement_summary_header, "summary")
                .addRow(R.string.agreement_mileage_label, distanceNumberFormat.format(distanceDriven), "mileage")
                .addRow(R.string.agreement_checkout_fuel_gas_level_label, mContext.getString(R.string.agreement_fuel_value_format, fuel.value()), "gas_level")
                .addRow(R.string.agreement_damaged_vehicle_label, hasBeenDamaged ? damages.description() : mContext.getString(R.string.agreement_damaged_vehicle_no), "damaged_vehicle")
                .addRow(R.string.agreement_dropoff_label, lock.displayCompletedAt(), "dropoff");
    }
}
