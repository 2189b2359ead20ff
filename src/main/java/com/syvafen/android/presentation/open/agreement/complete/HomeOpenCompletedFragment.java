/*
 * Fills the final step of an open-agreement flow with a fixed completion screen. It records a
 * breadcrumb in Crashlytics when created and inflates its layout, while the agreement hooks from
 * the base class do nothing here and assemble hands the agreement back unchanged.
 */
package com.syvafen.android.presentation.open.agreement.complete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.syvafen.android.R;
import com.syvafen.android.data.model.open.agreement.OpenAgreement;
import com.syvafen.android.presentation.open.agreement.common.AbstractOpenAgreementFragment;

public class HomeOpenCompletedFragment extends AbstractOpenAgreementFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.log("home_open_completed.");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_open_completed_home, container, false);
    }

    @Override
    public OpenAgreement assemble(OpenAgreement openAgreement) {
        // Returns the same instance, so this step adds no fields to the agreement being built.
        return openAgreement;
    }

    @Override
    public void bindAgreement(OpenAgreement openAgreement) {

    }

    @Override
    public void trackAnalyticsStepEvent(long stepValue) {

    }
}
