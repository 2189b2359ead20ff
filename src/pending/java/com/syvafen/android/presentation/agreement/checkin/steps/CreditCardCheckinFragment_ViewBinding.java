/*
 * Binds a credit-card check-in fragment's two checkable rows, storing each one in a fragment field
 * and routing its debounced clicks to the single onCheckClick method. Both listeners pass the
 * clicked view itself, cast to CheckedTextView, so the fragment can tell the rows apart by the
 * argument it receives. unbind clears both fields and both listeners.
 */
package com.syvafen.android.presentation.agreement.checkin.steps;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.view.CheckedTextView;
import com.syvafen.android.view.CreditCardCheckedTextView;

public class CreditCardCheckinFragment_ViewBinding implements Unbinder {
  private CreditCardCheckinFragment target;

  private View view2131362070;

  private View view2131362069;

  public CreditCardCheckinFragment_ViewBinding(final CreditCardCheckinFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.check_numbers, "field 'mCheckNumbers' and method 'onCheckClick'");
    // The field is typed CreditCardCheckedTextView and castView fails unless the view has that
    // type, yet the click handler below casts the same view to CheckedTextView.
    target.mCheckNumbers = Utils.castView(view, R.id.check_numbers, "field 'mCheckNumbers'", CreditCardCheckedTextView.class);
    view2131362070 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam turns the clicked view p0 into the handler's parameter type and fails with a
        // message naming doClick and onCheckClick if it does not fit.
        target.onCheckClick(Utils.castParam(p0, "doClick", 0, "onCheckClick", 0, CheckedTextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.check_name, "field 'mCheckName' and method 'onCheckClick'");
    // The name row shares onCheckClick with the numbers row; only the view passed in tells them
    // apart.
    target.mCheckName = Utils.castView(view, R.id.check_name, "field 'mCheckName'", CheckedTextView.class);
    view2131362069 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckClick(Utils.castParam(p0, "doClick", 0, "onCheckClick", 0, CheckedTextView.class));
      }
    });
  }

  @Override
  public void unbind() {
    CreditCardCheckinFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCheckNumbers = null;
    target.mCheckName = null;

    view2131362070.setOnClickListener(null);
    view2131362070 = null;
    view2131362069.setOnClickListener(null);
    view2131362069 = null;
  }
}
