/*
 * Connects the progress bar, text and button fields of ButtonProgressBar to its inflated layout
 * and clears them again on unbind.
 */
package com.syvafen.android.presentation.payment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ButtonProgressBar_ViewBinding implements Unbinder {
  private ButtonProgressBar target;

  @UiThread
  public ButtonProgressBar_ViewBinding(ButtonProgressBar target, View source) {
    this.target = target;

    // Required lookups throw when a view is missing or has the wrong type, so the layout must
    // contain all three.
    target.mProgressBar = Utils.findRequiredViewAsType(source, android.R.id.progress, "field 'mProgressBar'", ProgressBar.class);
    target.mTextView = Utils.findRequiredViewAsType(source, 2131361889, "field 'mTextView'", TextView.class);
    target.mButton = Utils.findRequiredViewAsType(source, 2131361888, "field 'mButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ButtonProgressBar target = this.target;
    // Calling unbind twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mTextView = null;
    target.mButton = null;
  }
}
