/*
 * Wires HomeCheckoutFragment to its layout. The constructor assigns six view fields and attaches
 * debounced click handlers to the next, see-checkin and see-photos views, each forwarding to a
 * method on the fragment. The three clickable views are kept in this object so that unbind can
 * detach their listeners as well as null the fragment's fields. unbind works once; a second call
 * throws because target is already null.
 */
package com.syvafen.android.presentation.agreement.checkout;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.view.CheckedTextView;

public class HomeCheckoutFragment_ViewBinding implements Unbinder {
  private HomeCheckoutFragment target;

  private View nextButtonView;

  private View seeCheckinView;

  private View seePhotosView;

  public HomeCheckoutFragment_ViewBinding(final HomeCheckoutFragment target, View source) {
    this.target = target;

    target.mSummaryContent = Utils.findRequiredViewAsType(source, R.id.home_checkout_box, "field 'mSummaryContent'", ViewGroup.class);
    target.mWalkaroundCheckView = Utils.findRequiredViewAsType(source, R.id.check_walkaround, "field 'mWalkaroundCheckView'", CheckedTextView.class);
    target.mMileageCheckView = Utils.findRequiredViewAsType(source, R.id.check_mileage, "field 'mMileageCheckView'", CheckedTextView.class);
    target.mGasLevelCheckView = Utils.findRequiredViewAsType(source, R.id.check_gas_level, "field 'mGasLevelCheckView'", CheckedTextView.class);
    // Looked up as a plain View, so only its presence is checked, not its type.
    target.mInstructionView = Utils.findRequiredView(source, R.id.checkout_instruction_text, "field 'mInstructionView'");
    View view;
    // One lookup of next_button serves both the mNextButton field and the onNextClick handler.
    view = Utils.findRequiredView(source, R.id.next_button, "field 'mNextButton' and method 'onNextClick'");
    target.mNextButton = view;
    nextButtonView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not run
    // onNextClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.see_checkin, "method 'onSeeCheckinClick'");
    seeCheckinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSeeCheckinClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.see_photos, "method 'onSeePhotosClick'");
    seePhotosView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSeePhotosClick();
      }
    });
  }

  @Override
  public void unbind() {
    HomeCheckoutFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSummaryContent = null;
    target.mWalkaroundCheckView = null;
    target.mMileageCheckView = null;
    target.mGasLevelCheckView = null;
    target.mInstructionView = null;
    target.mNextButton = null;

    // Detaching the listeners stops the anonymous handlers, which hold the fragment, from calling
    // into it after unbind.
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    seeCheckinView.setOnClickListener(null);
    seeCheckinView = null;
    seePhotosView.setOnClickListener(null);
    seePhotosView = null;
  }
}
