/*
 * Connects a HomeCheckinFragment to its inflated layout. The constructor looks up each required
 * view in the source view, stores it in the fragment's fields and wires the next button's click to
 * onNextClick. unbind reverses this by nulling the fields and detaching the listener, and it may
 * run only once per binding.
 */
package com.syvafen.android.presentation.agreement.checkin;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.view.CheckedTextView;

public class HomeCheckinFragment_ViewBinding implements Unbinder {
  private HomeCheckinFragment target;

  /**
   * Kept so unbind can remove the click listener after the fragment's own field is cleared.
   */
  private View view2131362042;

  public HomeCheckinFragment_ViewBinding(final HomeCheckinFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is missing or the view has another type, and names
    // the field from the quoted description.
    target.mSummaryContent = Utils.findRequiredViewAsType(source, R.id.summary_content, "field 'mSummaryContent'", ViewGroup.class);
    target.mCreditCardCheckView = Utils.findRequiredViewAsType(source, R.id.credit_card_check, "field 'mCreditCardCheckView'", CheckedTextView.class);
    target.mLicenceCheckView = Utils.findRequiredViewAsType(source, R.id.licence_expiry_check, "field 'mLicenceCheckView'", CheckedTextView.class);
    target.mWalkaroundCheckView = Utils.findRequiredViewAsType(source, R.id.walk_around_check, "field 'mWalkaroundCheckView'", CheckedTextView.class);
    target.mMileageCheckView = Utils.findRequiredViewAsType(source, R.id.mileage_check, "field 'mMileageCheckView'", CheckedTextView.class);
    target.mGasLevelCheckView = Utils.findRequiredViewAsType(source, R.id.gas_level_check, "field 'mGasLevelCheckView'", CheckedTextView.class);
    target.mAdditionalDriversCheckView = Utils.findRequiredViewAsType(source, R.id.additional_drivers_check, "field 'mAdditionalDriversCheckView'", CheckedTextView.class);
    target.mInstructionView = Utils.findRequiredView(source, R.id.checkin_instruction, "field 'mInstructionView'");
    view = Utils.findRequiredView(source, R.id.button_next, "field 'mNextButton' and method 'onNextClick'");
    target.mNextButton = view;
    view2131362042 = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession, so a double
    // tap does not call onNextClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @Override
  public void unbind() {
    HomeCheckinFragment target = this.target;
    // A second unbind is an error rather than a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSummaryContent = null;
    target.mCreditCardCheckView = null;
    target.mLicenceCheckView = null;
    target.mWalkaroundCheckView = null;
    target.mMileageCheckView = null;
    target.mGasLevelCheckView = null;
    target.mAdditionalDriversCheckView = null;
    target.mInstructionView = null;
    target.mNextButton = null;

    // Removing the listener drops the anonymous class's hold on the fragment.
    view2131362042.setOnClickListener(null);
    view2131362042 = null;
  }
}
