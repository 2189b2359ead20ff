/*
 * Binds RentalInstructionFragment's title, subtitle, list and confirm button from an inflated
 * view, and routes confirm clicks to onButtonNextClick. unbind undoes this and may run only once.
 */
package com.syvafen.android.presentation.payment.rentalinstruction;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class RentalInstructionFragment_ViewBinding implements Unbinder {
  private RentalInstructionFragment target;

  /**
   * Kept so that unbind can clear the click listener on the confirm button.
   */
  private View view2131362677;

  @UiThread
  public RentalInstructionFragment_ViewBinding(final RentalInstructionFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the quoted field if the id is absent or the view has
    // the wrong type.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.rental_instruction_title, "field 'mTitle'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.rental_instruction_subtitle, "field 'mSubtitle'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rental_instruction_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.selection_confirm_button, "field 'mConfirmButton' and method 'onButtonNextClick'");
    target.mConfirmButton = Utils.castView(view, R.id.selection_confirm_button, "field 'mConfirmButton'", Button.class);
    view2131362677 = view;
    // DebouncingOnClickListener drops clicks that follow one another too quickly, so a double tap
    // does not run onButtonNextClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonNextClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RentalInstructionFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mSubtitle = null;
    target.mRecyclerView = null;
    target.mConfirmButton = null;

    // Removing the listener drops the view's reference to the listener, which captures the
    // fragment.
    view2131362677.setOnClickListener(null);
    view2131362677 = null;
  }
}
