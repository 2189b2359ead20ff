/*
 * Binds a licence check-in fragment to its layout: it stores eight views into fragment fields and
 * attaches listeners to six of them, forwarding each event to a fragment method. Three checkable
 * rows share onCheckClick and pass the clicked view as a Checkable, and the licence container
 * calls onLicenseClick. The front and back images each take both a debounced click and a long
 * click. The six listening views are also held in fields here, so unbind can detach every listener
 * it set after nulling the fragment's fields.
 */
package com.syvafen.android.presentation.agreement.checkin.steps;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.view.CheckedTextView;
import com.syvafen.android.view.ForegroundLinearLayout;

public class LicenseCheckinFragment_ViewBinding implements Unbinder {
  private LicenseCheckinFragment target;

  private View view2131362036;

  private View view2131362034;

  private View view2131362033;

  private View view2131362031;

  private View view2131362035;

  private View view2131362032;

  public LicenseCheckinFragment_ViewBinding(final LicenseCheckinFragment target, View source) {
    this.target = target;

    View view;
    // The scroll view, and the licence title at the end, are bound without listeners, so only the
    // fragment's fields hold them.
    target.mNestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view, "field 'mNestedScrollView'", NestedScrollView.class);
    view = Utils.findRequiredView(source, R.id.number, "field 'mNumberView' and method 'onCheckClick'");
    target.mNumberView = Utils.castView(view, R.id.number, "field 'mNumberView'", CheckedTextView.class);
    view2131362036 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is cast to the Checkable interface, so the number, issue-date and
        // birth-date rows differ only in which view arrives at onCheckClick.
        target.onCheckClick(Utils.castParam(p0, "doClick", 0, "onCheckClick", 0, Checkable.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.date_issue, "field 'mDateIssueView' and method 'onCheckClick'");
    target.mDateIssueView = Utils.castView(view, R.id.date_issue, "field 'mDateIssueView'", CheckedTextView.class);
    view2131362034 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckClick(Utils.castParam(p0, "doClick", 0, "onCheckClick", 0, Checkable.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.date_birth, "field 'mDateBirthView' and method 'onCheckClick'");
    target.mDateBirthView = Utils.castView(view, R.id.date_birth, "field 'mDateBirthView'", CheckedTextView.class);
    view2131362033 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckClick(Utils.castParam(p0, "doClick", 0, "onCheckClick", 0, Checkable.class));
      }
    });
    // The licence container calls a handler that takes no argument, unlike the three check rows
    // above.
    view = Utils.findRequiredView(source, R.id.licence, "field 'mLicenceView' and method 'onLicenseClick'");
    target.mLicenceView = Utils.castView(view, R.id.licence, "field 'mLicenceView'", ForegroundLinearLayout.class);
    view2131362031 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLicenseClick();
      }
    });
    // This view takes two listeners, so the description names both methods, and a missing view
    // reports every binding that depends on it.
    view = Utils.findRequiredView(source, R.id.license_front, "field 'mLicenseFrontView', method 'onLicenseFrontClick', and method 'onLicenseFrontLongClick'");
    target.mLicenseFrontView = Utils.castView(view, R.id.license_front, "field 'mLicenseFrontView'", ImageView.class);
    view2131362035 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLicenseFrontClick();
      }
    });
    // Long clicks go through a plain View.OnLongClickListener, so unlike the clicks above they are
    // not debounced.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        // The fragment's boolean is returned unchanged; true tells Android the long press was
        // consumed.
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
    target.mLicenseTitle = Utils.findRequiredView(source, R.id.license_title, "field 'mLicenseTitle'");
  }

  @Override
  public void unbind() {
    LicenseCheckinFragment target = this.target;
    // Clearing this.target first makes any later unbind call fail on the null check above.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNestedScrollView = null;
    target.mNumberView = null;
    target.mDateIssueView = null;
    target.mDateBirthView = null;
    target.mLicenceView = null;
    target.mLicenseFrontView = null;
    target.mLicenseBackView = null;
    target.mLicenseTitle = null;

    // Each click listener is removed before its holding field is nulled; the two image views below
    // also lose their long-click listeners.
    view2131362036.setOnClickListener(null);
    view2131362036 = null;
    view2131362034.setOnClickListener(null);
    view2131362034 = null;
    view2131362033.setOnClickListener(null);
    view2131362033 = null;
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
