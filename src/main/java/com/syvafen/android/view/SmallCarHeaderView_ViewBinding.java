/*
 * Connects a SmallCarHeaderView to its photo ImageView and its title and plate TextViews, found by
 * id under a source view. unbind clears them again and may run only once.
 */
package com.syvafen.android.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnorex.voiturelib.R;

public class SmallCarHeaderView_ViewBinding implements Unbinder {
  private SmallCarHeaderView target;

  public SmallCarHeaderView_ViewBinding(SmallCarHeaderView target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type makes this throw while binding.
    target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.photo_view, "field 'mPhotoView'", ImageView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", TextView.class);
    target.mPlateNumberView = Utils.findRequiredViewAsType(source, R.id.plate_number_view, "field 'mPlateNumberView'", TextView.class);
  }

  @Override
  public void unbind() {
    SmallCarHeaderView target = this.target;
    // target is cleared here, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhotoView = null;
    target.mTitleView = null;
    target.mPlateNumberView = null;
  }
}
