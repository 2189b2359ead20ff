/*
 * Butter Knife binder for CarHeaderView. The constructor finds each header child view by id inside
 * source and assigns it to the matching field of the target. unbind clears those fields again. The
 * binder must be unbound at most once.
 */
package com.syvafen.android.view;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnorex.voiturelib.R;

import me.relex.circleindicator.CircleIndicator;

public class CarHeaderView_ViewBinding implements Unbinder {
  private CarHeaderView target;

  /**
   * Each lookup is required. A missing id, or a view of a different class for the typed lookups,
   * makes Butter Knife throw, and the error text names the field. The field order has no effect.
   */
  @UiThread
  public CarHeaderView_ViewBinding(CarHeaderView target, View source) {
    this.target = target;

    target.mPhotosViewPager = Utils.findRequiredViewAsType(source, R.id.car_header_photos_vp, "field 'mPhotosViewPager'", ClickableViewPager.class);
    target.mPageIndicator = Utils.findRequiredViewAsType(source, R.id.car_header_page_indicator, "field 'mPageIndicator'", CircleIndicator.class);
    target.mRatingsAverageRatingBar = Utils.findRequiredViewAsType(source, R.id.car_header_ratings, "field 'mRatingsAverageRatingBar'", RatingBar.class);
    target.mRatingsCountTextView = Utils.findRequiredViewAsType(source, R.id.car_header_ratings_count, "field 'mRatingsCountTextView'", TextView.class);
    target.mCarPrice = Utils.findRequiredViewAsType(source, R.id.car_header_price, "field 'mCarPrice'", TextView.class);
    target.mCarPriceTotal = Utils.findRequiredViewAsType(source, R.id.car_header_price_total, "field 'mCarPriceTotal'", TextView.class);
    target.mCarPriceDetails = Utils.findRequiredViewAsType(source, R.id.car_header_price_details, "field 'mCarPriceDetails'", TextView.class);
    target.mCarTitleView = Utils.findRequiredViewAsType(source, R.id.car_header_title, "field 'mCarTitleView'", TextView.class);
    target.mCarSubtitleView = Utils.findRequiredViewAsType(source, R.id.car_header_subtitle, "field 'mCarSubtitleView'", TextView.class);
    // These three fields are bound as plain Views, so their layout elements may be of any view
    // type.
    target.mCarOpenBadge = Utils.findRequiredView(source, R.id.car_header_open_badge, "field 'mCarOpenBadge'");
    target.mCarDetails = Utils.findRequiredView(source, R.id.car_header_details_container, "field 'mCarDetails'");
    target.mCarInfoContainer = Utils.findRequiredView(source, R.id.car_header_info_container, "field 'mCarInfoContainer'");
    target.mInstantBooking = Utils.findRequiredViewAsType(source, R.id.car_header_instant_booking, "field 'mInstantBooking'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CarHeaderView target = this.target;
    // A second unbind throws. The target reference is dropped before the fields are cleared, so
    // the binder no longer holds the view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhotosViewPager = null;
    target.mPageIndicator = null;
    target.mRatingsAverageRatingBar = null;
    target.mRatingsCountTextView = null;
    target.mCarPrice = null;
    target.mCarPriceTotal = null;
    target.mCarPriceDetails = null;
    target.mCarTitleView = null;
    target.mCarSubtitleView = null;
    target.mCarOpenBadge = null;
    target.mCarDetails = null;
    target.mCarInfoContainer = null;
    target.mInstantBooking = null;
  }
}
