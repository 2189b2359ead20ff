/*
 * Shows the walkaround-inspection step of checkout: a radio group records whether the vehicle was
 * damaged, and choosing the damage option starts a chain of dialogs that cannot be cancelled. bind
 * stores the incoming requirement in mRequirements and preselects the matching radio button.
 * assemble later reads the radio group back into a rebuilt requirement and places it in a rebuilt
 * AgreementCheckout. bind must run after onCreateView, because mRadioGroup is only set by
 * ButterKnife.bind there. The dialogs can loop between the required-action and confirmation
 * prompts, or branch to a damage report that opens a web page for the rental, and each dialog
 * sends its own analytics view.
 */
package com.syvafen.android.presentation.agreement.checkout.steps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syvafen.android.R;
import com.syvafen.android.activity.OneTimeTokenActivity;
import com.syvafen.android.data.model.agreement.AgreementCheckout;
import com.syvafen.android.data.model.agreement.checkout.CheckoutRequirements;
import com.syvafen.android.data.model.agreement.checkout.requirements.WalkaroundInspectionCheckoutRequirement;
import com.syvafen.android.presentation.agreement.checkout.common.CheckoutRequirementFragment;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.URLUtils;

public class WalkaroundCheckoutFragment extends CheckoutRequirementFragment {
  /**
   * ButterKnife.bind in onCreateView assigns this field, so it is usable only after that call.
   */
  @BindView(R.id.walkaround_options)
  protected RadioGroup mRadioGroup;

  /**
   * Set in bind and replaced in assemble, so assemble relies on bind having run first.
   */
  private WalkaroundInspectionCheckoutRequirement mRequirements;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View rootView = inflater.inflate(R.layout.fragment_checkout_walkaround, container, false);
    // Attaches the binding that looks up walkaround_options into mRadioGroup; without it, bind
    // would reach a null radio group.
    ButterKnife.bind(this, rootView);
    return rootView;
  }

  @Override
  public void bind(final AgreementCheckout agreementCheckout) {
    mRequirements = agreementCheckout.getCheckoutRequirements().getWalkaroundInspectionCheckoutRequirement();

    // The button is checked before the listener below is attached, so preselecting the damage
    // option from stored data does not open the incident dialog.
    mRadioGroup.check(
        mRequirements.hasBeenDamaged()
            ? R.id.walkaround_damage
            : R.id.walkaround_no_damage
    );

    mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
      // Only the damage choice opens dialogs; switching back to no damage does nothing here, and
      // the choice counts only when assemble reads the group.
      if (checkedId == R.id.walkaround_damage) {
        showIncidentReport();
      }
    });
  }

  @Override
  public void onFocus() {
    super.onFocus();
    AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkout/walkaround_inspection", getAgreement().getRentalId());
  }

  @Override
  public AgreementCheckout assemble(final AgreementCheckout agreementCheckout) {
    // isShown becomes true whenever this step is assembled, whatever the choice. hasBeenDamaged is
    // true only when the damage button is checked, so an empty selection (id -1) counts as no
    // damage.
    mRequirements = mRequirements.toBuilder()
        .hasBeenDamaged(mRadioGroup.getCheckedRadioButtonId() == R.id.walkaround_damage)
        .isShown(true)
        .build();

    // Rebuilding through toBuilder carries the other checkout requirements over, so only the
    // walkaround requirement changes.
    final CheckoutRequirements checkoutRequirements = agreementCheckout.getCheckoutRequirements().toBuilder()
        .walkaroundInspectionCheckoutRequirement(mRequirements)
        .build();

    return agreementCheckout.toBuilder()
        .checkoutRequirements(checkoutRequirements)
        .build();
  }

  private void showIncidentReport() {
    // With cancelable(false), the OK button is the only way out, and it leads on to the
    // required-action prompt.
    new MaterialDialog.Builder(getActivity())
        .title(R.string.checkout_walkaround_incident_report_title)
        .content(R.string.checkout_walkaround_incident_report_message)
        .positiveText(R.string.shared_ok)
        .onPositive((dialog, which) -> {
          dialog.dismiss();
          showRequiredAction();
        })
        .cancelable(false)
        .show();
    AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkout/incident_report_info", getAgreement().getRentalId());
  }

  private void showRequiredAction() {
    // Fork point: the positive button goes to showConfirmation and the negative button to
    // showDamageReport; neither can be skipped, because the dialog is not cancelable.
    new MaterialDialog.Builder(getActivity())
        .title(R.string.checkout_walkaround_required_action_title)
        .content(R.string.checkout_walkaround_required_action_message)
        .positiveText(R.string.checkout_walkaround_required_action_button_filled)
        .negativeText(R.string.checkout_walkaround_required_action_button_report)
        .onPositive((dialog, which) -> {
          dialog.dismiss();
          showConfirmation();
        })
        .onNegative((dialog, which) -> {
          dialog.dismiss();
          showDamageReport();
        })
        .cancelable(false)
        .show();
    AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkout/required_action", getAgreement().getRentalId());
  }

  private void showConfirmation() {
    // Done only sends an analytics view, and its handler does not call dismiss itself. Back
    // returns to showRequiredAction, so the user can move back and forth between these two
    // dialogs.
    new MaterialDialog.Builder(getActivity())
        .title(R.string.checkout_walkaround_confirmation_title)
        .content(R.string.checkout_walkaround_confirmation_message)
        .positiveText(R.string.checkout_walkaround_confirmation_button_done)
        .negativeText(R.string.checkout_walkaround_confirmation_button_back)
        .onPositive((dialog, which) -> AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkout/filled_out_document/confirmation", getAgreement().getRentalId()))
        .onNegative((dialog, which) -> {
          dialog.dismiss();
          showRequiredAction();
        })
        .cancelable(false)
        .show();
    AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkout/filled_out_document", getAgreement().getRentalId());
  }

  private void showDamageReport() {
    new MaterialDialog.Builder(getActivity())
        .title(R.string.checkout_walkaround_damage_report_title)
        .content(R.string.checkout_walkaround_damage_report_message)
        .positiveText(R.string.checkout_walkaround_damage_report_button)
        .onPositive((dialog, which) -> {
          // URLUtils returns a format pattern, and the rental id from getRentalId fills its
          // placeholder.
          String url = String.format(URLUtils.getSyvafenUrl(getActivity(), R.string.url_path_rental_damage_report), getRentalId());
          startActivity(OneTimeTokenActivity.openUrlWithTott(getActivity(), url, 1));
        })
        .cancelable(false)
        .show();
    AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkout/damage_report", getAgreement().getRentalId());
  }

  @Override
  public boolean onMoveNext() {
    return true;
  }
}
