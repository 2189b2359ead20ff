/*
 * Wires three buttons on the onboarding screen (login, next and next2) to the activity's handlers
 * through debouncing click listeners, so rapid repeat taps are filtered. The constructor fails if
 * any of the three views is missing from the layout. Each view is kept in a field so that unbind
 * can detach its listener and release it. unbind also drops the target, so calling it a second
 * time throws IllegalStateException. No activity fields are bound here, so unbind only clears the
 * listeners.
 */
package com.syvafen.android.presentation.onboarding;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public final class AppOnboardingActivity_ViewBinding implements Unbinder {
  private AppOnboardingActivity target;

  /**
   * Kept only so that unbind can remove the listener from the login view.
   */
  private View view2131362451;

  private View view2131362452;

  private View view2131362453;

  @UiThread
  public AppOnboardingActivity_ViewBinding(final AppOnboardingActivity target, View source) {
    this.target = target;

    View view;
    // The string names the handler in the error raised when the view is not found.
    view = Utils.findRequiredView(source, R.id.login, "method 'onLogIngClick'");
    view2131362451 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogIngClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "method 'onNext1Click'");
    view2131362452 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNext1Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.next2, "method 'onNext2Click'");
    view2131362453 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNext2Click();
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target before the listeners makes a second unbind fail at once, before any view
    // field is touched again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing each listener releases the captured activity reference held by the anonymous
    // listener.
    view2131362451.setOnClickListener(null);
    view2131362451 = null;
    view2131362452.setOnClickListener(null);
    view2131362452 = null;
    view2131362453.setOnClickListener(null);
    view2131362453 = null;
  }
}
