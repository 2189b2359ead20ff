/*
 * Wires the additional-driver fragment's three license views. Each view is looked up by id, cast
 * into its field, and given a click handler that forwards to the fragment; the front and back
 * images also forward long clicks. The views are kept in view2131362031, view2131362035 and
 * view2131362032 so unbind can detach the listeners set here. unbind also nulls the fragment's
 * fields and may run only once.
 */
package com.syvafen.android.presentation.agreement.checkin.steps.driver;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.view.ForegroundLinearLayout;

public class AdditionalDriverFragment_ViewBinding implements Unbinder {
  private AdditionalDriverFragment target;

  private View view2131362031;

  private View view2131362035;

  private View view2131362032;

  public AdditionalDriverFragment_ViewBinding(final AdditionalDriverFragment target, View source) {
    this.target = target;

    View view;
    // The lookup message names the field and handlers, so a missing id reports which binding
    // failed.
    view = Utils.findRequiredView(source, R.id.license, "field 'mLicenceView' and method 'onLicenseClick'");
    target.mLicenceView = Utils.castView(view, R.id.license, "field 'mLicenceView'", ForegroundLinearLayout.class);
    view2131362031 = view;
    // DebouncingOnClickListener suppresses a repeat click that arrives right after the first, so a
    // double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLicenseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.license_front, "field 'mLicenseFrontView', method 'onLicenseFrontClick', and method 'onLicenseFrontLongClick'");
    target.mLicenseFrontView = Utils.castView(view, R.id.license_front, "field 'mLicenseFrontView'", ImageView.class);
    view2131362035 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLicenseFrontClick();
      }
    });
    // The fragment's boolean is returned unchanged and decides whether the long press is consumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLicenseFrontLongClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.license_back, "field 'mLicenseBackView', method 'onLicenseBackClick', and method 'onLicenseBackLongClick'");
    target.mLicenseBackView = Utils.castView(view, R.id.license_back, "field 'mLicenseBackView'", ImageView.class);
    view2131362032 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLicenseBackClick();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLicenseBackLongClick();
      }
    });
  }

  @Override
  public void unbind() {
    AdditionalDriverFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a second unbind throw before any view is touched.
    this.target = null;

    target.mLicenceView = null;
    target.mLicenseFrontView = null;
    target.mLicenseBackView = null;

    // Listeners are removed before the stored views are dropped, so the views stop calling into
    // the released fragment.
    view2131362031.setOnClickListener(null);
    view2131362031 = null;
    view2131362035.setOnClickListener(null);
    view2131362035.setOnLongClickListener(null);
    view2131362035 = null;
    view2131362032.setOnClickListener(null);
    view2131362032.setOnLongClickListener(null);
    view2131362032 = null;
  }
}
