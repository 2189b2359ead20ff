package com.syvafen.android.presentation.agreement;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.presentation.BaseFragment;

/**
 * A page of the mobile agreement (check-in / check-out of a non-connected car), shown by an
 * {@link com.syvafen.android.presentation.agreement.common.AbstractAgreementActivity}. The page reads
 * and saves the agreement, and moves the flow, through its host ({@link Callback}).
 */
public abstract class AgreementFragment extends BaseFragment {

    private Callback mCallback;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Callback) {
            mCallback = (Callback) context;
        } else {
            throw new IllegalStateException("Activity must implement AgreementFragment.Callback.");
        }
    }

    @Override
    public void onDetach() {
        mCallback = null;
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pages may add the agreement menu (R.menu.activity_agreement).
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bind(getAgreement());
    }

    /**
     * Shows the given agreement; called once the page's views exist.
     */
    public abstract void bind(Agreement agreement);

    /**
     * The agreement the flow holds.
     */
    public Agreement getAgreement() {
        return mCallback.getAgreement();
    }

    /**
     * Replaces the flow's agreement with the given one and stores it; returns it.
     */
    protected Agreement saveAgreement(Agreement agreement) {
        return mCallback.saveAgreement(agreement);
    }

    protected void dispatchMoveNext() {
        mCallback.moveNext();
    }

    protected void dispatchMovePrevious() {
        mCallback.movePrevious();
    }

    /**
     * Moves the agreement to its next state (e.g. an open check-in to a closed one). With
     * {@code restartFlow}, the pages of the new state are shown from their first one.
     */
    protected void dispatchMoveAgreementState(boolean restartFlow) {
        mCallback.moveAgreementState(restartFlow);
    }

    /**
     * What an agreement page asks of its host.
     */
    public interface Callback {
        Agreement getAgreement();

        Agreement saveAgreement(Agreement agreement);

        void moveNext();

        void movePrevious();

        void moveAgreementState(boolean restartFlow);
    }
}
