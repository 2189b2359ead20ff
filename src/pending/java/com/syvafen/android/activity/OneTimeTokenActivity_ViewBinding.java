/*
 * Connects OneTimeTokenActivity's error view and progress view to views in the given layout,
 * failing if either is missing, and clears both fields on unbind, throwing on a second unbind.
 */
package com.syvafen.android.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.view.ErrorView;

public class OneTimeTokenActivity_ViewBinding implements Unbinder {
  private OneTimeTokenActivity target;

  @UiThread
  public OneTimeTokenActivity_ViewBinding(OneTimeTokenActivity target, View source) {
    this.target = target;

    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", ErrorView.class);
    // The progress view uses the platform android.R.id.progress id rather than an app resource.
    target.mProgress = Utils.findRequiredView(source, android.R.id.progress, "field 'mProgress'");
  }

  @Override
  public void unbind() {
    OneTimeTokenActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mErrorView = null;
    target.mProgress = null;
  }
}
