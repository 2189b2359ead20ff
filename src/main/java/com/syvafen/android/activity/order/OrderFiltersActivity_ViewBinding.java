/*
 * Binds the filters LinearLayout of OrderFiltersActivity from the inflated source, throwing if the
 * id is missing or has another type; unbind nulls it once and throws when called again.
 */
package com.syvafen.android.activity.order;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class OrderFiltersActivity_ViewBinding implements Unbinder {
  private OrderFiltersActivity target;

  public OrderFiltersActivity_ViewBinding(OrderFiltersActivity target, View source) {
    this.target = target;

    target.mFiltersList = Utils.findRequiredViewAsType(source, 2131362481, "field 'mFiltersList'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    OrderFiltersActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFiltersList = null;
  }
}
