/*
 * Connects an OrderPicksFragment to its layout: the constructor finds the filters badge, the
 * map/list floating button and the next button in the root view and stores them in the fragment's
 * fields, and unbind clears them. Each lookup is required and typed, so a missing or wrongly typed
 * view makes the constructor throw with the field named in the message.
 */
package com.syvafen.android.fragment.order;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.presentation.search.MapFloatingActionButton;
import com.syvafen.android.view.BadgeTextView;

public class OrderPicksFragment_ViewBinding implements Unbinder {
  private OrderPicksFragment target;

  public OrderPicksFragment_ViewBinding(OrderPicksFragment target, View source) {
    this.target = target;

    target.mFiltersView = Utils.findRequiredViewAsType(source, R.id.picksFiltersView, "field 'mFiltersView'", BadgeTextView.class);
    target.mFabMapList = Utils.findRequiredViewAsType(source, R.id.fab_map_list, "field 'mFabMapList'", MapFloatingActionButton.class);
    target.mPicksNextButton = Utils.findRequiredViewAsType(source, R.id.picksNextButton, "field 'mPicksNextButton'", Button.class);
  }

  @Override
  public void unbind() {
    OrderPicksFragment target = this.target;
    // A second unbind call finds the target already null and throws instead of silently
    // succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFiltersView = null;
    target.mFabMapList = null;
    target.mPicksNextButton = null;
  }
}
