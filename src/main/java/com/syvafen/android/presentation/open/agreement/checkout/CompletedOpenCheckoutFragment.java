/*
 * Shows the confirmation screen after the car is returned at checkout. It supplies the title and
 * description strings and logs its analytics view. It also inflates a footer whose car-actions
 * button opens the troubleshooting screen for the current rental.
 */
package com.syvafen.android.presentation.open.agreement.checkout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.syvafen.android.R;
import com.syvafen.android.presentation.open.agreement.common.AbstractCompletedOpenAgreementFragment;
import com.syvafen.android.util.AnalyticsUtils;

public class CompletedOpenCheckoutFragment extends AbstractCompletedOpenAgreementFragment {
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.log("completed_open_checkout.");
    }

    @Override
    public void trackAnalyticsStepEvent(long rentalId) {
        AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkout/confirmation", rentalId);
    }

    @Override protected View getFooterView(ViewGroup container, LayoutInflater inflater) {
        // With attachToRoot set to true, the footer is added straight into the container, and the
        // container is what gets returned.
        return inflater.inflate(R.layout.fragment_open_checkout_completed_footer, container, true);
    }

    /**
     * The button binding is set up in the matching view binding class. The click opens
     * TroubleshootOpenAgreementActivity for this fragment's rental.
     */
    @OnClick(R.id.button_completed_car_actions) protected void onLockRetryClick() {
        startActivity(TroubleshootOpenAgreementActivity.create(getContext(), getRentalId()));
    }

    @Override protected int getDescriptionResId() {
        return R.string.checkout_car_returned_description;
    }

    @Override protected int getTitleResId() {
        return R.string.checkout_car_returned_title;
    }
}
