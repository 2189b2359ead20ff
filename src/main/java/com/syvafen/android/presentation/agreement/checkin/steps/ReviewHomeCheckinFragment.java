/*
 * Shows a fixed hand-off screen during check-in whose only action, the next button, asks the
 * parent flow to move to the following step. It has no agreement data to show, so bind does
 * nothing, and each onStart logs a screen view against the rental id.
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

public class ReviewHomeCheckinFragment extends AgreementFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkin_review_home, viewGroup, false);
        view.findViewById(R.id.check_next).setOnClickListener(v -> {
            onNextClick();
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the fragment becomes visible again, so the view can be logged
        // more than once per check-in.
        AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkin/handoff_to_driver", getAgreement().rentalId);
    }

    @Override
    public void bind(Agreement agreement) {

    }

    public void onNextClick() {
        dispatchMoveNext();
    }
}
