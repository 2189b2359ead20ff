/*
 * Binds an OrderSummaryFragment's list: the constructor finds the required RecyclerView in the
 * layout and assigns it to the fragment, and unbind clears it, throwing if the bindings were
 * already cleared.
 */
package com.syvafen.android.fragment.order;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class OrderSummaryFragment_ViewBinding implements Unbinder {
  private OrderSummaryFragment target;

  public OrderSummaryFragment_ViewBinding(OrderSummaryFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.orderSummaryList, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    OrderSummaryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
