/*
 * Shows the closed-agreement screen at the end of checkout, where three buttons each open an
 * activity built from the current agreement: the check-in review, the check-in photos and the
 * checkout review. bind ignores its argument because the layout shows no agreement data, so the
 * click handlers fetch the agreement through getAgreement when tapped.
 */
package com.syvafen.android.presentation.agreement.checkout.steps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.presentation.agreement.AgreementFragment;
import com.syvafen.android.presentation.agreement.checkin.CheckinPhotosActivity;
import com.syvafen.android.presentation.agreement.checkin.steps.CheckinReviewActivity;
import com.syvafen.android.util.AnalyticsUtils;

public class ReviewAgreementFragment extends AgreementFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_review_agreement, container, false);

    view.findViewById(R.id.check_see_checkin).setOnClickListener(v -> onSeeCheckinReviewClick());
    view.findViewById(R.id.checkout_see_photos).setOnClickListener(v -> onSeePhotosClick());

    view.findViewById(R.id.check_see_checkout)
        .setOnClickListener(v -> onSeeCheckoutReviewClick());

    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    // The rental id is read on every start, so getAgreement must already return an agreement by
    // the time the fragment becomes visible.
    AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkout/closed",
        getAgreement().rentalId);
  }

  @Override
  public void bind(Agreement agreement) {
  }

  public void onSeeCheckinReviewClick() {
    startActivity(CheckinReviewActivity.create(getActivity(), getAgreement()));
  }

  public void onSeePhotosClick() {
    startActivity(CheckinPhotosActivity.create(getActivity(), getAgreement()));
  }

  public void onSeeCheckoutReviewClick() {
    startActivity(CheckoutReviewActivity.create(getActivity(), getAgreement()));
  }
}
