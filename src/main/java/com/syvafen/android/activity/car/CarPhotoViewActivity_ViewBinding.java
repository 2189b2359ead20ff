/*
 * Assigns CarPhotoViewActivity's photo view and progress view from the inflated source, and the
 * required lookups throw if an id is absent or has the wrong type. unbind nulls both fields, and a
 * second call throws because target is cleared on the first.
 */
package com.syvafen.android.activity.car;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.login.R;
import com.github.chrisbanes.photoview.PhotoView;

public class CarPhotoViewActivity_ViewBinding implements Unbinder {
  private CarPhotoViewActivity target;

  public CarPhotoViewActivity_ViewBinding(CarPhotoViewActivity target, View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImageView'", PhotoView.class);
    target.mProgressView = Utils.findRequiredView(source, android.R.id.progress, "field 'mProgressView'");
  }

  @Override
  public void unbind() {
    CarPhotoViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mProgressView = null;
  }
}
