/*
 * Runs the mileage step of check-in: one numeric field, prefilled from MileageCheckinRequirement,
 * carries a length-unit suffix taken from the rental's locale. onMoveNext blocks with a dialog
 * until a non-negative number is entered, and assemble stores that number back into the shared
 * requirements. The keyboard is shown when the step gains focus, or when it attaches while already
 * focused, and it is hidden on detach.
 */
package com.syvafen.android.presentation.agreement.checkin.steps;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.agreement.checkin.CheckinRequirements;
import com.syvafen.android.data.model.agreement.checkin.requirements.MileageCheckinRequirement;
import com.syvafen.android.domain.common.LanguageUtils;
import com.syvafen.android.presentation.agreement.checkin.common.CheckinRequirementFragment;
import com.syvafen.android.presentation.common.NumberEditText;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.KeyboardUtils;
import com.syvafen.android.utils.MeasurementSystem;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Locale;

public class MileageCheckinFragment extends CheckinRequirementFragment {

    protected NumberEditText mMileageEditText;
    private MileageCheckinRequirement mRequirements;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkin_mileage, viewGroup, false);
        mMileageEditText = (NumberEditText) view.findViewById(R.id.check_mileage);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The keyboard is only requested when this step is already the focused one at attach time.
        if (hasFocus()) {
            KeyboardUtils.showKeyboard(activity, mMileageEditText);
        }
    }

    @Override
    public boolean onMoveNext() {
        if (!isValid()) {
            new MaterialAlertDialogBuilder(requireActivity()).setTitle(R.string.checkin_mileage_check_missing_alert_title)
                    .setMessage(R.string.checkin_mileage_check_missing_alert_message)
                    .setPositiveButton(R.string.shared_ok, null).show();
            return false;
        }
        return true;
    }

    private boolean isValid() {
        Number number = mMileageEditText.getNumber();
        // Zero counts as valid and a negative value as invalid; an empty or unreadable field gives
        // null, which also fails.
        return number != null && 0 <= number.intValue();
    }

    @Override
    public void bind(CheckinRequirements checkinRequirements) {
        // The rental's language tag picks the measurement system, falling back to the device
        // locale, and that system's length label becomes the field suffix.
        MeasurementSystem measurementSystem = MeasurementSystem.forLocale(
                LanguageUtils.forLanguageTag(getAgreement().rental.locale, Locale.getDefault()));

        mMileageEditText.setSuffix(measurementSystem.getLengthUnit().getLabel());
        mRequirements = checkinRequirements.mileageCheckinRequirement;
        // With no stored requirement an empty one is used, so assemble always has an object to
        // fill in.
        if (mRequirements == null) {
            mRequirements = MileageCheckinRequirement.empty();
        }

        Integer mileage = mRequirements.mileage;
        // A negative stored mileage means no reading yet, and the field is left blank.
        if (0 <= mileage) {
            mMileageEditText.setText(String.valueOf(mileage));
        }
    }

    @Override
    public CheckinRequirements assemble(CheckinRequirements checkinRequirements) {

        Number mileage = mMileageEditText.getNumber();
        // An empty field returns the requirements untouched, so a mileage stored earlier is not
        // cleared.
        if (mileage == null) {
            return checkinRequirements;
        }

        mRequirements.mileage = mileage.intValue();
        checkinRequirements.mileageCheckinRequirement = mRequirements;
        return checkinRequirements;
    }

    @Override
    public void onFocus() {
        super.onFocus();
        KeyboardUtils.showKeyboard(getActivity(), mMileageEditText);
        AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkin/mileage", getRentalId());
    }

    @Override
    public void onDetach() {
        // The keyboard is hidden before super.onDetach, while getActivity still returns the host.
        KeyboardUtils.hideKeyboard(getActivity(), mMileageEditText);
        super.onDetach();
    }
}
