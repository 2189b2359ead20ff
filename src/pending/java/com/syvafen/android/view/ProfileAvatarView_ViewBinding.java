/*
 * Connects a ProfileAvatarView to a progress view, a picture ImageView and an empty-state view
 * found under a source view, then clears them on unbind. Two of the ids are Android framework ids.
 */
package com.syvafen.android.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnorex.voiturelib.R;

public class ProfileAvatarView_ViewBinding implements Unbinder {
  private ProfileAvatarView target;

  public ProfileAvatarView_ViewBinding(ProfileAvatarView target, View source) {
    this.target = target;

    // findRequiredView checks only that a view exists; the progress and empty-state fields get no
    // type check.
    target.mProgressBar = Utils.findRequiredView(source, android.R.id.progress, "field 'mProgressBar'");
    target.mPictureImageView = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'mPictureImageView'", ImageView.class);
    target.mEditableEmptyState = Utils.findRequiredView(source, R.id.empty_state, "field 'mEditableEmptyState'");
  }

  @Override
  public void unbind() {
    ProfileAvatarView target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mPictureImageView = null;
    target.mEditableEmptyState = null;
  }
}
