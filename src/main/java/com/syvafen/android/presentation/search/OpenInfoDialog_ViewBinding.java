/*
 * Connects OpenInfoDialog's next-step button to its onNextClick handler through a debounced click
 * listener, and undoes that connection in unbind, which may run only once per binding.
 */
package com.syvafen.android.presentation.search;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public final class OpenInfoDialog_ViewBinding implements Unbinder {
  private OpenInfoDialog target;

  private View nextButton;

  public OpenInfoDialog_ViewBinding(final OpenInfoDialog target, View view) {
    this.target = target;

    // findRequiredView throws when the layout lacks this button, and its error message names the
    // handler.
    View view1 = Utils.findRequiredView(view, R.id.button_next_step, "method 'onNextClick'");
    nextButton = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @Override
  public void unbind() {
    OpenInfoDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    nextButton.setOnClickListener(null);
    nextButton = null;
  }
}
