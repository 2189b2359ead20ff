/*
 * Base for checkout step fragments. On attach it binds to the host activity through Callback and
 * fails fast if the host does not implement it. Once the activity is created, it hands the host's
 * current checkout to bind. Subclasses read the agreement and rental id through the host, and
 * implement assemble to produce an AgreementCheckout from a given one.
 */
package com.syvafen.android.presentation.agreement.checkout.common;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.data.model.agreement.AgreementCheckout;
import com.syvafen.android.presentation.agreement.common.AbstractCheckFragment;
import com.raltatia.timber.Timber;

public abstract class CheckoutRequirementFragment extends AbstractCheckFragment {

    private Callback mCallback;

    @Override
    public void onAttach(Activity activity) {
        Timber.d("onAttach %s", activity);

        super.onAttach(activity);

        // Each attach re-reads the host as Callback; a host that does not implement it ends in
        // IllegalStateException.
        if (activity instanceof Callback) {
            mCallback = (Callback) activity;
        } else {
            throw new IllegalStateException("Activity must implements Callbacks.");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onAttach, so mCallback is already set when the checkout is fetched.
        bind(mCallback.getAgreementCheckout());
    }

    @Nullable
    protected Long getRentalId() {
        return mCallback.getAgreement().rentalId;
    }

    protected Agreement getAgreement() {
        return mCallback.getAgreement();
    }

    protected void requestScrollToBottom() {
        // Returns quietly when no callback has been attached yet.
        if (mCallback == null) return;

        mCallback.requestScrollToBottom();
    }

    public abstract AgreementCheckout assemble(final AgreementCheckout agreementCheckout);

    protected abstract void bind(final AgreementCheckout agreementCheckout);

    public interface Callback {
        void requestScrollToBottom();

        Agreement getAgreement();

        AgreementCheckout getAgreementCheckout();
    }
}
