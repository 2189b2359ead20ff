/*
 * Shows the confirmation page that closes the mobile check-in and reports that page to analytics,
 * with the agreement's rental id, each time it starts. The confirm action goes to dispatchMoveNext
 * to end the flow. The agreement comes from AgreementFragment, and bind does nothing with it here.
 */
package com.syvafen.android.presentation.agreement.checkin.steps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.presentation.agreement.AgreementFragment;
import com.syvafen.android.util.AnalyticsUtils;

import butterknife.ButterKnife;

/**
 * Last page of the mobile check-in: the check-in is signed and is being sent; its button ends the
 * flow.
 */
public class CompleteCheckinFragment extends AgreementFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_checkin_complete, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again whenever the fragment comes back to the foreground, so a return to
        // this page sends the view again.
        AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkin/confirmation", getAgreement().rentalId);
    }

    @Override
    public void bind(Agreement agreement) {

    }

    /**
     * This is the last page, so moving next is how the flow ends.
     */
    public void onConfirmClick() {
        dispatchMoveNext();
    }
}
