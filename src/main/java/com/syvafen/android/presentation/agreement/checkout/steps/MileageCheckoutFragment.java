/*
 * Collects the odometer reading at checkout and checks it against the check-in reading. bind picks
 * the number format and unit suffix from the rental's locale, loads the check-in requirement, and
 * restores a stored checkout reading. A text watcher shows the distance driven as the user types.
 * onMoveNext lets the flow advance only when the entry is above the check-in mileage and otherwise
 * shows an error dialog. assemble saves the reading, or -1 when it is not valid. Focus shows the
 * keyboard, and detach hides it.
 */
package com.syvafen.android.presentation.agreement.checkout.steps;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.agreement.AgreementCheckout;
import com.syvafen.android.data.model.agreement.checkin.requirements.MileageCheckinRequirement;
import com.syvafen.android.data.model.agreement.checkout.requirements.MileageCheckoutRequirement;
import com.syvafen.android.domain.common.LanguageUtils;
import com.syvafen.android.presentation.agreement.checkout.common.CheckoutRequirementFragment;
import com.syvafen.android.presentation.common.NumberEditText;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.DistanceNumberFormat;
import com.syvafen.android.util.KeyboardUtils;
import com.syvafen.android.view.TitleValueTextView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Locale;

public class MileageCheckoutFragment extends CheckoutRequirementFragment {
    // =============================================================================================
    // Attributes
    // =============================================================================================

    protected TitleValueTextView mDistanceTextView;

    protected NestedScrollView mNestedScrollView;

    protected NumberEditText mMileageEditText;

    private MileageCheckoutRequirement mRequirements;
    private MileageCheckinRequirement mMileageCheckinRequirement;

    /**
     * Starts with the device locale so a format exists before bind, which replaces it with one for
     * the rental's locale.
     */
    private DistanceNumberFormat mDistanceNumberFormat =
            DistanceNumberFormat.getInstance(Locale.getDefault());

    // =============================================================================================
    // Methods
    // =============================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater
                .inflate(R.layout.fragment_checkout_mileage, container, false);

        mNestedScrollView = view.findViewById(R.id.scroll_view);
        mMileageEditText = view.findViewById(R.id.check_mileage);
        mDistanceTextView = view.findViewById(R.id.checkout_mileage_distance);

        mMileageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the field itself; an empty field hides the distance line instead of
                // computing it.
                if (TextUtils.isEmpty(mMileageEditText.getText())) {
                    mDistanceTextView.setVisibility(View.GONE);
                } else {
                    bindDistance(mMileageEditText.getNumber().intValue());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the fragment is attached while it already has focus, onFocus runs again so the
        // keyboard and analytics are applied.
        if (hasFocus()) {
            // Re-apply the focus state when attached while already focused
            onFocus();
        }
    }

    @Override
    public boolean onMoveNext() {
        if (isValid()) {
            return true;
        } else {
            new MaterialAlertDialogBuilder(requireActivity()).setTitle(R.string.checkout_mileage_check_error_alert_title)
                    .setMessage(R.string.checkout_mileage_check_error_alert_message)
                    .setPositiveButton(R.string.shared_ok, null)
                    .show();
            return false;
        }
    }

    private boolean isValid() {
        final Number number = mMileageEditText.getNumber();
        // The entry must be strictly greater than the check-in reading. With check-in 12000, an
        // entry of 12000 fails and 12001 passes; an empty field gives null and fails.
        return number != null && number.intValue() > mMileageCheckinRequirement.mileage;
    }

    @Override
    public void bind(AgreementCheckout data) {
        // Uses the rental's locale tag and falls back to the device default, so units and digit
        // format follow the rental.
        mDistanceNumberFormat = DistanceNumberFormat.getInstance(
                LanguageUtils.forLanguageTag(getAgreement().rental.locale, Locale.getDefault()));
        mMileageEditText.setSuffix(mDistanceNumberFormat.getMeasurementSystem().getLengthUnit().getLabel());

        mMileageCheckinRequirement = getAgreement().agreementCheckin.checkinRequirements.mileageCheckinRequirement;
        mRequirements = data.checkoutRequirements.mileageCheckoutRequirement;

        // A negative stored mileage means no reading yet, so the field stays empty.
        if (mRequirements.mileage >= 0) {
            // setText fires the text watcher, so a restored reading also shows its distance.
            mMileageEditText.setText(String.valueOf(mRequirements.mileage));
        }
    }

    private void bindDistance(Integer editedMileage) {
        if (editedMileage == null) {
            mDistanceTextView.setVisibility(View.GONE);
        } else {
            final int checkinMileage = mMileageCheckinRequirement.mileage;
            // Example: check-in 12000 and an entry of 12350 show a formatted 350. A distance of
            // zero or less hides the line.
            final int distance = editedMileage - checkinMileage;

            if (distance > 0) {
                mDistanceTextView.setValue(mDistanceNumberFormat.format(distance));
                mDistanceTextView.setVisibility(View.VISIBLE);
            } else {
                mDistanceTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public AgreementCheckout assemble(AgreementCheckout checkoutData) {
        // An empty field leaves the stored requirement and checkout unchanged.
        if (mMileageEditText.getNumber() == null) {
            // Early return if no value has been filled
            return checkoutData;
        }

        // A reading not above check-in is stored as -1, which bind later treats as no reading.
        final int mileage = isValid() ? mMileageEditText.getNumber().intValue() : -1;
        mRequirements.mileage = mileage;

        checkoutData.checkoutRequirements.mileageCheckoutRequirement = mRequirements;

        return checkoutData;
    }

    @Override
    public void onFocus() {
        super.onFocus();
        // Focus opens the keyboard on the mileage field so the user can type at once.
        KeyboardUtils.showKeyboard(getActivity(), mMileageEditText);
        AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkout/mileage", getAgreement().rentalId);
    }

    @Override
    public void onDetach() {
        // Hidden before super.onDetach, while getActivity still returns the host activity.
        KeyboardUtils.hideKeyboard(getActivity(), mMileageEditText);
        super.onDetach();
    }
}
