/*
 * Connects OrderNewFragment's address field, two date fields and search button by id. The fields
 * are type-checked as OrderFormView or Button, and clicks are sent to the fragment's handlers.
 * Both date fields share onDateStartClick and pass it the clicked view, which the fragment uses to
 * tell start from end. The four click targets are kept so that unbind can remove their listeners;
 * unbind works only once.
 */
package com.syvafen.android.fragment.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.view.order.OrderFormView;

public class OrderNewFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which makes a second unbind throw.
   */
  private OrderNewFragment target;

  /**
   * Kept only for unbind, like the next three fields, so that each click listener can be removed.
   */
  private View view2131362712;

  private View view2131362734;

  private View view2131362732;

  private View view2131362737;

  @UiThread
  public OrderNewFragment_ViewBinding(final OrderNewFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.address_picker_view, "field 'mAddressFormView' and method 'onAddressClick'");
    target.mAddressFormView = Utils.castView(view, R.id.address_picker_view, "field 'mAddressFormView'", OrderFormView.class);
    view2131362712 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddressClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.date_start_view, "field 'mStartDateFormView' and method 'onDateStartClick'");
    target.mStartDateFormView = Utils.castView(view, R.id.date_start_view, "field 'mStartDateFormView'", OrderFormView.class);
    view2131362734 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view p0, so the fragment can read its id.
        target.onDateStartClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.date_end_view, "field 'mEndDateFormView' and method 'onDateStartClick'");
    target.mEndDateFormView = Utils.castView(view, R.id.date_end_view, "field 'mEndDateFormView'", OrderFormView.class);
    view2131362732 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Same handler as the start field; the end view's id is what leads onDateStartClick down
        // the end-date branch.
        target.onDateStartClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_button, "field 'mSearchButton' and method 'onSearchDoClick'");
    target.mSearchButton = Utils.castView(view, R.id.search_button, "field 'mSearchButton'", Button.class);
    view2131362737 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchDoClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderNewFragment target = this.target;
    // The target is read and cleared first, so the checks and clearing happen in a fixed order.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAddressFormView = null;
    target.mStartDateFormView = null;
    target.mEndDateFormView = null;
    target.mSearchButton = null;

    // Removing the listeners drops their captured reference to the fragment.
    view2131362712.setOnClickListener(null);
    view2131362712 = null;
    view2131362734.setOnClickListener(null);
    view2131362734 = null;
    view2131362732.setOnClickListener(null);
    view2131362732 = null;
    view2131362737.setOnClickListener(null);
    view2131362737 = null;
  }
}
