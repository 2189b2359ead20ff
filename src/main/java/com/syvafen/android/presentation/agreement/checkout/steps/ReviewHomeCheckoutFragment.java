/*
 * Shows the hand-off-to-driver step of checkout using the check-in review home layout; its single
 * button advances the step flow through dispatchMoveNext, onStart logs a page view tagged with the
 * rental id, and bind does nothing since the screen shows no agreement data.
 */
package com.syvafen.android.presentation.agreement.checkout.steps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.presentation.agreement.AgreementFragment;
import com.syvafen.android.util.AnalyticsUtils;

public class ReviewHomeCheckoutFragment extends AgreementFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_checkin_review_home, container, false);
    view.findViewById(R.id.check_next).setOnClickListener(v -> onNextClick());
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkout/handoff_to_driver",
        getAgreement().rentalId);
  }

  @Override
  public void bind(Agreement agreement) {
  }

  public void onNextClick() {
    dispatchMoveNext();
  }
}
