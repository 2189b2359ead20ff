/*
 * Looks up the slideshow's ViewPager in the inflated source and assigns it to the activity,
 * throwing if it is missing or not a ViewPager; unbind clears it once and throws on a repeat call.
 */
package com.syvafen.android.activity.car;

import androidx.viewpager.widget.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CarPhotosSlideShowActivity_ViewBinding implements Unbinder {
  private CarPhotosSlideShowActivity target;

  public CarPhotosSlideShowActivity_ViewBinding(CarPhotosSlideShowActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, 2131362925, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    CarPhotosSlideShowActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
