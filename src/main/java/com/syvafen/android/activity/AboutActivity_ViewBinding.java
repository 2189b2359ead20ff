/*
 * Connects AboutActivity's fields and click handlers to views found under a root view, and undoes
 * this in unbind. The constructor looks up each view by id, stores it in the target's field and
 * sets a listener that calls the matching handler. Each clickable view is also kept in its own
 * field, so unbind can detach its listener.
 */
package com.syvafen.android.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.presentation.common.TwoLinesTextView;

public class AboutActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; null afterwards marks the bindings as cleared.
   */
  private AboutActivity target;

  private View view2131362898;

  private View view2131362390;

  private View view2131361820;

  private View view2131362756;

  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the view is missing or has the wrong type, and the quoted text
    // names the field in the error message.
    target.mVersionTextView = Utils.findRequiredViewAsType(source, R.id.about_version_text, "field 'mVersionTextView'", TwoLinesTextView.class);
    view = Utils.findRequiredView(source, R.id.about_android_version_text, "field 'mAndroidVersionTextView' and method 'onAndroidVersionClick'");
    target.mAndroidVersionTextView = Utils.castView(view, R.id.about_android_version_text, "field 'mAndroidVersionTextView'", TwoLinesTextView.class);
    view2131362898 = view;
    // The debouncing listener ignores a repeat click that arrives before the previous one is
    // finished, so very fast taps may not all reach the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAndroidVersionClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.developers_options, "field 'mDevelopersOptions' and method 'onDeveloperOptionsClick'");
    target.mDevelopersOptions = view;
    view2131362390 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeveloperOptionsClick();
      }
    });
    // about_cgu and about_send_report have no field in the target; only their views are kept, for
    // unbind.
    view = Utils.findRequiredView(source, R.id.about_cgu, "method 'onCguClick'");
    view2131361820 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCguClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_send_report, "method 'onSendReportClick'");
    view2131362756 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendReportClick();
      }
    });
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    // A second unbind throws instead of failing on the view fields that were already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVersionTextView = null;
    target.mAndroidVersionTextView = null;
    target.mDevelopersOptions = null;

    // Removing the listeners means the views no longer keep the activity reachable through them.
    view2131362898.setOnClickListener(null);
    view2131362898 = null;
    view2131362390.setOnClickListener(null);
    view2131362390 = null;
    view2131361820.setOnClickListener(null);
    view2131361820 = null;
    view2131362756.setOnClickListener(null);
    view2131362756 = null;
  }
}
