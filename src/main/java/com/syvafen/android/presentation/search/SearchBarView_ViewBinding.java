/*
 * Wires SearchBarView's address and date views to onAddressClick and onDateClick at construction.
 * It keeps both views so that unbind can detach their listeners, and a second unbind call throws.
 */
package com.syvafen.android.presentation.search;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public final class SearchBarView_ViewBinding implements Unbinder {
  private SearchBarView target;

  private View addressView;

  private View dateView;

  public SearchBarView_ViewBinding(final SearchBarView target, View view) {
    this.target = target;

    View view1 = Utils.findRequiredView(view, R.id.address_view, "method 'onAddressClick'");
    addressView = view1;
    // The debouncing listener drops a click that comes right after another one, so a rapid double
    // tap yields a single handler call.
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddressClick();
      }
    });

    View view2 = Utils.findRequiredView(view, R.id.date_view, "method 'onDateClick'");
    dateView = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDateClick();
      }
    });
  }

  @Override
  public void unbind() {
    SearchBarView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind hit the check above instead of touching the
    // already-nulled views.
    this.target = null;

    addressView.setOnClickListener(null);
    addressView = null;
    dateView.setOnClickListener(null);
    dateView = null;
  }
}
