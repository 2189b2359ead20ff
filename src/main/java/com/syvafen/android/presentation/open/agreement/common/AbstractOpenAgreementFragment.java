/*
 * Base fragment for one step of the open agreement flow; it reads and changes the agreement only
 * through its host's Callback. onAttach rejects a host that does not implement Callback, and
 * onDetach drops it, so the delegating methods work only while the fragment is attached. Once the
 * host activity is created, the fragment binds the current agreement and reports its step to
 * analytics with the agreement's rental id.
 */
package com.syvafen.android.presentation.open.agreement.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.syvafen.android.data.model.open.agreement.OpenAgreement;
import com.syvafen.android.fragment.BaseFragment;
import com.syvafen.android.util.LogUtil;

import rx.functions.Action0;

public abstract class AbstractOpenAgreementFragment extends BaseFragment {

    private final String TAG = LogUtil.makeLogTag(getClass());

    private Callback mCallback;

    public interface Callback {
        void assembleAndFinish();

        OpenAgreement getAgreement();

        void onAgreementChanged(OpenAgreement agreement);

        void saveAgreement(OpenAgreement agreement, Action0 onAgreementSaved);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof Callback)) {
            throw new IllegalStateException("Activity must implements Callbacks.");
        }

        mCallback = (Callback) context;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The agreement must already be non-null here, because rentalId() is called on it next.
        OpenAgreement agreement = getAgreement();
        bindAgreement(agreement);
        trackAnalyticsStepEvent(agreement.rentalId());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @Override
    public void onDetach() {
        mCallback = null;
        super.onDetach();
    }

    protected void assembleAndFinish() {
        mCallback.assembleAndFinish();
    }

    protected void dispatchAgreementChanged(OpenAgreement agreement) {
        // The host saves and then rebinds itself, while this fragment rebinds at once without
        // waiting for the save.
        mCallback.onAgreementChanged(agreement);
        bindAgreement(agreement);
    }

    protected OpenAgreement getAgreement() {
        return mCallback.getAgreement();
    }

    /**
     * Returns the given agreement with this step's input applied; the host keeps the result as its
     * current agreement.
     */
    public abstract OpenAgreement assemble(OpenAgreement agreement);

    public abstract void bindAgreement(OpenAgreement agreement);

    public void onNewIntent(Intent intent) {
    }

    protected void saveAgreement(OpenAgreement agreement, Action0 onAgreementSaved) {
        mCallback.saveAgreement(agreement, onAgreementSaved);
    }

    protected long getRentalId() {
        // Read from the host's current agreement, so this fails while that agreement is null.
        return mCallback.getAgreement().rentalId();
    }

    protected boolean isBackButtonEnabled() {
        return true;
    }

    public abstract void trackAnalyticsStepEvent(long rentalId);
}
