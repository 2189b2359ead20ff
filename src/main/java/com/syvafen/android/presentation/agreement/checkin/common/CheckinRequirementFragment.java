/*
 * Base for fragments that show one part of an agreement's check-in requirements. The host activity
 * must implement Callback; attaching checks this and keeps the reference, and every later call
 * reaches the agreement through it. Once the host is created, the fragment receives the host's
 * current requirements through bind. Subclasses implement bind and assemble, and they report edits
 * through onRequirementChange.
 */
package com.syvafen.android.presentation.agreement.checkin.common;

import android.app.Activity;
import android.os.Bundle;

import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.data.model.agreement.checkin.CheckinRequirements;
import com.syvafen.android.presentation.agreement.common.AbstractCheckFragment;
import com.raltatia.timber.Timber;

public abstract class CheckinRequirementFragment extends AbstractCheckFragment {

    private Callback mCallback;

    @Override
    public void onAttach(final Activity activity) {
        Timber.d("onAttach %s", activity);
        super.onAttach(activity);

        // Fails at attach time rather than at the first callback use when the host does not
        // implement Callback.
        if (!(activity instanceof Callback)) {
            throw new IllegalStateException("Activity must implements Callbacks.");
        }

        mCallback = (Callback) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after the host's onCreate has finished, so AbstractCheckinActivity has already
        // resolved its requirements by this point.
        bind(mCallback.getCheckinRequirements());
    }

    public abstract void bind(CheckinRequirements checkinRequirements);

    public abstract CheckinRequirements assemble(CheckinRequirements checkinRequirements);

    @SuppressWarnings("unused")
    protected void onRequirementChange() {
        // Passes this fragment so the host can tell which requirement changed.
        mCallback.onRequirementChange(this);
    }

    protected Long getRentalId() {
        // Reads through the host on each call, so the id reflects whatever agreement the host
        // holds right now.
        return mCallback.getAgreement().rentalId;
    }

    protected Agreement getAgreement() {
        return mCallback.getAgreement();
    }

    protected void requestReloadAgreement() {
        mCallback.requestReloadAgreement();
    }

    /**
     * Contract the host activity provides; AbstractCheckinActivity supplies getAgreement and
     * getCheckinRequirements.
     */
    public interface Callback {
        Agreement getAgreement();

        CheckinRequirements getCheckinRequirements();

        void requestReloadAgreement();

        void onRequirementChange(CheckinRequirementFragment fragment);
    }
}
