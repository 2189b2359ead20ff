/*
 * Wires each view field of an OrderPicksAdapter.ViewHolder to its child view by resource id, and
 * clears those fields again on unbind. The title, subtitle, photo and rating go through
 * findRequiredViewAsType, which throws when the id is absent or the view has another type. Price,
 * rating count and distance use findOptionalViewAsType. The remaining plain View fields come from
 * findViewById and may be null. Several of the adapter's bind methods check such fields for null
 * before using them.
 */
package com.syvafen.android.adapter.order;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class OrderPicksAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * This is held only until unbind, and null afterwards marks the binding as cleared.
   */
  private OrderPicksAdapter.ViewHolder target;

  public OrderPicksAdapter$ViewHolder_ViewBinding(OrderPicksAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.carTitle = Utils.findRequiredViewAsType(source, R.id.car_title, "field 'carTitle'", TextView.class);
    target.carSubtitle = Utils.findRequiredViewAsType(source, R.id.car_subtitle, "field 'carSubtitle'", TextView.class);
    target.carPhoto = Utils.findRequiredViewAsType(source, R.id.car_photo, "field 'carPhoto'", ImageView.class);
    // findViewById returns null rather than throwing when the layout lacks this id.
    target.carInstantBooking = source.findViewById(R.id.car_instant_booking);
    target.carPrice = Utils.findOptionalViewAsType(source, R.id.car_price, "field 'carPrice'", TextView.class);
    target.carRating = Utils.findRequiredViewAsType(source, R.id.car_rating, "field 'carRating'", RatingBar.class);
    target.carRatingCount = Utils.findOptionalViewAsType(source, R.id.car_rating_count, "field 'carRatingCount'", TextView.class);
    target.carReorderHandle = source.findViewById(R.id.car_reorder_handle);
    target.carDistance = Utils.findOptionalViewAsType(source, R.id.car_distance, "field 'carDistance'", TextView.class);
    target.carPick = source.findViewById(R.id.car_pick);
    target.carGradient = source.findViewById(R.id.car_gradient);
  }

  @Override
  public void unbind() {
    OrderPicksAdapter.ViewHolder target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are nulled, so the holder is no longer referenced
    // from here.
    this.target = null;

    target.carTitle = null;
    target.carSubtitle = null;
    target.carPhoto = null;
    target.carInstantBooking = null;
    target.carPrice = null;
    target.carRating = null;
    target.carRatingCount = null;
    target.carReorderHandle = null;
    target.carDistance = null;
    target.carPick = null;
    target.carGradient = null;
  }
}
