/*
 * Connects a check-in fragment to its layout: the constructor finds the confirm view in source and
 * sends its debounced clicks to the fragment's onConfirmClick. unbind removes that listener and
 * drops the fragment reference, and it may succeed only once per binding.
 */
package com.syvafen.android.presentation.agreement.checkin.steps;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class CompleteCheckinFragment_ViewBinding implements Unbinder {
  private CompleteCheckinFragment target;

  private View view2131362042;

  public CompleteCheckinFragment_ViewBinding(final CompleteCheckinFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.confirm, "method 'onConfirmClick'");
    view2131362042 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClick();
      }
    });
  }

  @Override
  public void unbind() {
    CompleteCheckinFragment target = this.target;
    // A null target means unbind has already run, so a second call fails here instead of touching
    // views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The view is kept only in this field, and no fragment field holds it, so this is the one
    // place its listener can be removed.
    view2131362042.setOnClickListener(null);
    view2131362042 = null;
  }
}
