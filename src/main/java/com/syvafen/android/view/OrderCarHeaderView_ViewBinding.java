/*
 * Connects an OrderCarHeaderView to four child views found under the source view. The constructor
 * assigns the car photo, car name, times and distance fields, and unbind clears them again.
 */
package com.syvafen.android.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnorex.voiturelib.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class OrderCarHeaderView_ViewBinding implements Unbinder {
  private OrderCarHeaderView target;

  public OrderCarHeaderView_ViewBinding(OrderCarHeaderView target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the quoted field if the id is missing or the view has
    // another type, so the layout must contain all four views.
    target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.service_event_ticket_view_content_car_photo, "field 'mPhotoView'", ImageView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.service_event_ticket_view_content_textview_car_name, "field 'mTitleView'", TextView.class);
    target.mTimes = Utils.findRequiredViewAsType(source, R.id.service_event_ticket_view_content_times, "field 'mTimes'", TextView.class);
    target.mDistance = Utils.findRequiredViewAsType(source, R.id.service_event_ticket_view_content_distance, "field 'mDistance'", TextView.class);
  }

  @Override
  public void unbind() {
    OrderCarHeaderView target = this.target;
    // A second unbind throws, because the first call set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhotoView = null;
    target.mTitleView = null;
    target.mTimes = null;
    target.mDistance = null;
  }
}
