/*
 * Wires an activity's pager view into its mViewPager field on construction and clears that field
 * on unbind, which throws if it is called a second time.
 */
package com.syvafen.android.presentation.agreement.checkin.photos;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class PhotosViewActivity_ViewBinding implements Unbinder {
  private PhotosViewActivity target;

  public PhotosViewActivity_ViewBinding(PhotosViewActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType looks up the view and checks its type in one call, and fails if pager
    // is absent or is not a ViewPager.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    PhotosViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
