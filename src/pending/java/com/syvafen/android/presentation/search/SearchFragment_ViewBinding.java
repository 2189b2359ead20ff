/*
 * Extends the order-picks binding so that five SearchFragment views are also wired to their click
 * handlers. The constructor lets the parent bind its views first. It then looks up each required
 * view, keeps it, and attaches a debounced listener that calls the matching method on target.
 * Unbinding reverses this: it clears this class's views and listeners, and only then calls the
 * parent's unbind.
 */
package com.syvafen.android.presentation.search;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.fragment.order.OrderPicksFragment_ViewBinding;

public final class SearchFragment_ViewBinding extends OrderPicksFragment_ViewBinding {
  /**
   * Used only by unbind to detect a second call; the listeners capture the constructor parameter
   * instead.
   */
  private SearchFragment target;

  private View syvafenOpenInfoView;

  private View filterView;

  private View fabMapView;

  private View pickCarView;

  private View searchHereView;

  public SearchFragment_ViewBinding(final SearchFragment target, View view) {
    // Each findRequiredView below throws if its id is missing from view, and its message names the
    // handler.
    super(target, view);
    this.target = target;

    View view1 = Utils.findRequiredView(view, R.id.syvafen_open_info_view, "method 'onSyvafenOpenInfoClick'");
    syvafenOpenInfoView = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSyvafenOpenInfoClick();
      }
    });

    View view2 = Utils.findRequiredView(view, R.id.filter_view, "method 'onFilterClick'");
    filterView = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterClick();
      }
    });

    View view3 = Utils.findRequiredView(view, R.id.fab_map, "method 'onFabMapClick$syvafen_prodRelease'");
    fabMapView = view3;
    view3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFabMapClick$syvafen_prodRelease();
      }
    });

    View view4 = Utils.findRequiredView(view, R.id.pick_car_button, "method 'onPickCarButtonClick$syvafen_prodRelease'");
    pickCarView = view4;
    view4.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPickCarButtonClick$syvafen_prodRelease();
      }
    });

    View view5 = Utils.findRequiredView(view, R.id.search_here_view, "method 'onSearchHereClick$syvafen_prodRelease'");
    searchHereView = view5;
    view5.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchHereClick$syvafen_prodRelease();
      }
    });
  }

  @Override
  public void unbind() {
    SearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    syvafenOpenInfoView.setOnClickListener(null);
    syvafenOpenInfoView = null;
    filterView.setOnClickListener(null);
    filterView = null;
    fabMapView.setOnClickListener(null);
    fabMapView = null;
    pickCarView.setOnClickListener(null);
    pickCarView = null;
    searchHereView.setOnClickListener(null);
    searchHereView = null;

    // The parent is unbound last; because the check above throws first, a repeated unbind never
    // reaches it.
    super.unbind();
  }
}
