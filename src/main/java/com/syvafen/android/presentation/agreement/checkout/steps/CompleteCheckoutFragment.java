/*
 * Shows the final confirmation screen of checkout. It inflates the completion layout, logs a
 * confirmation view with the rental id each time it starts, and moves the flow forward when the
 * action button is tapped. bind takes nothing from the agreement.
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

public class CompleteCheckoutFragment extends AgreementFragment {
    // =============================================================================================
    // Methods
    // =============================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_checkout_complete, container, false);

        // Action button
        view.findViewById(R.id.check_next).setOnClickListener(v -> onConfirmClick());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so returning to this screen logs another view. getAgreement must
        // already return an agreement at this point.
        AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkout/confirmation", getAgreement().rentalId);
    }

    @Override
    public void bind(Agreement agreement) {

    }

    // =============================================================================================
    // UI Events
    // =============================================================================================

    public void onConfirmClick() {
        // Hands the decision about what comes next to the hosting flow; this fragment only signals
        // that the user confirmed.
        dispatchMoveNext();
    }
}
