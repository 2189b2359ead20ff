/*
 * Connects an AbstractCompletedOpenAgreementFragment to its inflated view. The constructor looks
 * up the title, description, car picture and avatar views by id and stores them in the fragment's
 * fields, and unbind sets those fields back to null.
 */
package com.syvafen.android.presentation.open.agreement.common;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class AbstractCompletedOpenAgreementFragment_ViewBinding implements Unbinder {
  private AbstractCompletedOpenAgreementFragment target;

  @UiThread
  public AbstractCompletedOpenAgreementFragment_ViewBinding(AbstractCompletedOpenAgreementFragment target,
      View source) {
    this.target = target;

    // Each lookup throws an exception that names the field if the id is missing from the layout or
    // the view is not of the expected type.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.open_agreement_completed_title, "field 'mTitleView'", TextView.class);
    target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.open_agreement_completed_description, "field 'mDescriptionView'", TextView.class);
    target.mCarPhotoView = Utils.findRequiredViewAsType(source, R.id.open_agreement_completed_car_picture, "field 'mCarPhotoView'", ImageView.class);
    target.mUserAvatarView = Utils.findRequiredViewAsType(source, R.id.open_agreement_completed_user_avatar, "field 'mUserAvatarView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AbstractCompletedOpenAgreementFragment target = this.target;
    // A second call to unbind throws, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mDescriptionView = null;
    target.mCarPhotoView = null;
    target.mUserAvatarView = null;
  }
}
