/*
 * Records whether the car's exterior was damaged, using a yes/no radio group tied to the
 * checkout's ExteriorInspectionCheckoutRequirement. bind sets the radio from hasBeenDamaged and
 * then starts listening for changes. Picking yes opens a chain of modal dialogs: incident report
 * info, then required action. From required action, the user goes either to a confirmation, which
 * can loop back, or to a damage report that opens the rental's documents page. assemble writes the
 * current radio choice back into the same requirement object. Each dialog logs an analytics view
 * with the rental id.
 */
package com.syvafen.android.presentation.agreement.checkout.steps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.activity.OneTimeTokenActivity;
import com.syvafen.android.data.model.agreement.AgreementCheckout;
import com.syvafen.android.data.model.agreement.checkout.CheckoutRequirements;
import com.syvafen.android.data.model.agreement.checkout.requirements.ExteriorInspectionCheckoutRequirement;
import com.syvafen.android.presentation.agreement.checkout.common.CheckoutRequirementFragment;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.utils.URLUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class ExteriorInspectionCheckoutFragment extends CheckoutRequirementFragment {

    // =============================================================================================
    // Attributes
    // =============================================================================================

    protected RadioGroup mRadioGroup;

    /**
     * The same object held by the checkout given to bind; assemble changes it in place and stores
     * it back. It is null until bind runs.
     */
    private ExteriorInspectionCheckoutRequirement mRequirements;

    // =============================================================================================
    // Methods
    // =============================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater
                .inflate(R.layout.fragment_checkout_exterior_inspection, container, false);

        mRadioGroup = view.findViewById(R.id.checkout_exterior_inspection_group);

        return view;
    }

    @Override
    public void bind(AgreementCheckout agreementCheckout) {
        CheckoutRequirements requirements = agreementCheckout.checkoutRequirements;
        mRequirements = requirements.exteriorInspectionCheckoutRequirement;

        // The radio is set before the listener is attached, so restoring a stored yes does not
        // reopen the dialog chain.
        mRadioGroup.check(mRequirements.hasBeenDamaged ? R.id.checkout_exterior_inspection_yes :
                R.id.checkout_exterior_inspection_no);
        mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Only a change to yes triggers anything. Switching to no has no effect until assemble
            // reads the radio.
            switch (checkedId) {
                case R.id.checkout_exterior_inspection_yes:
                    showIncidentReport();
                    break;
            }
        });
    }

    @Override
    public void onFocus() {
        super.onFocus();
        // Logged each time this step gains focus, not only the first time.
        AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkout/walkaround_inspection", getAgreement().rentalId);
    }

    @Override
    public AgreementCheckout assemble(AgreementCheckout agreementCheckout) {
        // Reads the radio as it is now, so the saved answer does not depend on whether the dialog
        // chain was completed.
        mRequirements.hasBeenDamaged = mRadioGroup.getCheckedRadioButtonId() == R.id.checkout_exterior_inspection_yes;
        // isShown is set on every assemble, whatever the answer.
        mRequirements.isShown = true;
        agreementCheckout.checkoutRequirements.exteriorInspectionCheckoutRequirement = mRequirements;
        return agreementCheckout;
    }

    // =============================================================================================
    // Other methods
    // =============================================================================================

    private void showIncidentReport() {
        /*
         * First, show an incident report dialog
         */

        new MaterialAlertDialogBuilder(requireActivity())
                .setTitle(R.string.checkout_exterior_inspection_check_alert_incident_report_title)
                .setMessage(R.string.checkout_exterior_inspection_check_alert_incident_report_message)
                .setPositiveButton(R.string.shared_ok, (dialog, which) -> {
                    // The first dialog is dismissed before the next opens, so only one dialog is
                    // on screen at a time.
                    dialog.dismiss();

                    showRequiredAction();
                })
                .setCancelable(false)
                .show();
        // Logged when the dialog is shown, before the user acknowledges it.
        AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkout/incident_report_info", getAgreement().rentalId);
    }

    /**
     * Can be reopened from the confirmation dialog's negative button, so it may appear several
     * times in one pass.
     */
    private void showRequiredAction() {
        /*
         * Show required action dialog
         */

        new MaterialAlertDialogBuilder(requireActivity())
                .setTitle(R.string.checkout_exterior_inspection_check_alert_required_action_title)
                .setMessage(R.string.checkout_exterior_inspection_check_alert_required_action_message)
                .setPositiveButton(
                        R.string.checkout_exterior_inspection_check_alert_required_action_action_positive,
                        (dialog, which) -> {
                            dialog.dismiss();
                            // The positive button leads to the confirmation; the negative button
                            // below leads to the damage report.
                            showConfirmation();
                        })
                .setNegativeButton(
                        R.string.checkout_exterior_inspection_check_alert_required_action_action_negative,
                        (dialog, which) -> {
                            dialog.dismiss();
                            showDamageReport();
                        })
                .setCancelable(false)
                .show();
        AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkout/required_action", getAgreement().rentalId);
    }

    private void showConfirmation() {
        /*
         * Ask user to double-check she actually filled the document
         */

        new MaterialAlertDialogBuilder(requireActivity())
                .setTitle(R.string.checkout_exterior_inspection_check_alert_confirmation_title)
                .setMessage(R.string.checkout_exterior_inspection_check_alert_confirmation_message)
                .setPositiveButton(
                        R.string.checkout_exterior_inspection_check_alert_confirmation_action_positive,
                        (dialog, which) -> {
                            // This action only logs and does not open another dialog, which ends
                            // the chain.
                            AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkout/filled_out_document/confirmation", getAgreement().rentalId);
                        })
                .setNegativeButton(
                        R.string.checkout_exterior_inspection_check_alert_confirmation_action_negative,
                        (dialog, which) -> {
                            dialog.dismiss();
                            // Going back reopens the required-action dialog. The user cycles
                            // between the two until they confirm or choose the damage report.
                            showRequiredAction();
                        })
                .setCancelable(false)
                .show();
        AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkout/filled_out_document", getAgreement().rentalId);
    }

    private void showDamageReport() {
        /*
         * Show damage report dialog
         */

        new MaterialAlertDialogBuilder(requireActivity())
                .setTitle(R.string.checkout_exterior_inspection_check_alert_damage_report_title)
                .setMessage(R.string.checkout_exterior_inspection_check_alert_damage_report_message)
                .setPositiveButton(
                        R.string.checkout_exterior_inspection_check_alert_damage_report_action_positive,
                        (dialog, which) -> {
                            // The path string resource is used as a format pattern, and
                            // String.format inserts the rental id into it.
                            String url = String.format(URLUtils
                                    .getGetaroundUrl(requireActivity(),
                                            R.string.path_dashboard_rental_glovebox_documents), getRentalId());
                            // Opens the built url through OneTimeTokenActivity, after which the
                            // dialog's chain ends.
                            startActivity(OneTimeTokenActivity.openUrlWithTott(requireActivity(), url, 1));
                        })
                .setCancelable(false)
                .show();
        AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkout/damage_report", getAgreement().rentalId);
    }

    @Override
    public boolean onMoveNext() {
        // This step never blocks moving on; the answer is read later by assemble.
        return true;
    }
}
