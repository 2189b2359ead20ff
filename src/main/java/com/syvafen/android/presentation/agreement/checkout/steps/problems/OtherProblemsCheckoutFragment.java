/*
 * Holds the free-text field for problems the other check-out checks don't cover, and moves its
 * text to and from the checkout's otherProblemsCheckoutRequirements. bind copies the stored value
 * into the field, but only while the field is empty. assemble trims the typed text and writes it
 * back, first creating an empty requirements object when the checkout has none.
 */
package com.syvafen.android.presentation.agreement.checkout.steps.problems;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.agreement.AgreementCheckout;
import com.syvafen.android.data.model.agreement.checkout.requirements.OtherProblemsCheckoutRequirements;

import butterknife.ButterKnife;

/**
 * Free text for problems met during the rental that the other checks do not cover.
 */
public class OtherProblemsCheckoutFragment extends Fragment {

    EditText mOtherProblems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkout_other_problems, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    public void bind(AgreementCheckout agreementCheckout) {
        OtherProblemsCheckoutRequirements requirements =
                agreementCheckout.checkoutRequirements.otherProblemsCheckoutRequirements;
        // Null requirements leave the field untouched. The empty check keeps text the user already
        // typed or had restored.
        if (requirements != null && mOtherProblems.getText().length() == 0) {
            mOtherProblems.setText(requirements.value);
        }
    }

    /**
     * The checkout with the text typed here as its other problems.
     */
    public AgreementCheckout assemble(AgreementCheckout agreementCheckout) {
        // Trimming turns "  scratch " into "scratch". Input that is only whitespace is stored as
        // an empty string.
        String text = mOtherProblems.getText().toString().trim();
        OtherProblemsCheckoutRequirements current =
                agreementCheckout.checkoutRequirements.otherProblemsCheckoutRequirements;
        // A checkout without this requirement gets a new empty one attached first, so the text is
        // never dropped.
        if (current == null) {
            current = OtherProblemsCheckoutRequirements.empty();
            agreementCheckout.checkoutRequirements.otherProblemsCheckoutRequirements = current;
        }
        current.value = text;
        return agreementCheckout;
    }
}
