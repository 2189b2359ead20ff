/*
 * Binds a photo check-in fragment to its layout in one pass: five views are looked up in source
 * and stored into the fragment's fields. Three of them also get debounced click listeners that
 * call back into the fragment. Those three clickable views are kept in fields here as well, so
 * unbind can remove their listeners after it clears the fragment's fields. unbind succeeds at most
 * once.
 */
package com.syvafen.android.presentation.agreement.checkin.photos;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class PhotosCheckinFragment_ViewBinding implements Unbinder {
  private PhotosCheckinFragment target;

  private View view2131362089;

  private View view2131362047;

  private View view2131362090;

  public PhotosCheckinFragment_ViewBinding(final PhotosCheckinFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails at construction if the view is absent, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.see_photos, "field 'mSeePhotosView' and method 'onSeePhotoClick'");
    target.mSeePhotosView = view;
    view2131362089 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSeePhotoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_photos, "field 'mSendButton' and method 'onSendPhotosClick'");
    // castView checks that the send_photos view really is a Button before assigning it, and fails
    // with the given description otherwise.
    target.mSendButton = Utils.castView(view, R.id.send_photos, "field 'mSendButton'", Button.class);
    view2131362047 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendPhotosClick();
      }
    });
    // The progress view is looked up by a platform id rather than an app id, and it has no
    // listener, so no field here tracks it for unbind.
    target.mProgressView = Utils.findRequiredView(source, android.R.id.progress, "field 'mProgressView'");
    view = Utils.findRequiredView(source, R.id.see_walkaround_photos, "field 'mSeeWalkaroundPhotos' and method 'onSeeWalkaroundPhotoClick'");
    target.mSeeWalkaroundPhotos = view;
    view2131362090 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSeeWalkaroundPhotoClick();
      }
    });
    target.mSeeWalkaroundPhotosTitle = Utils.findRequiredView(source, R.id.see_walkaround_photos_title, "field 'mSeeWalkaroundPhotosTitle'");
  }

  @Override
  public void unbind() {
    PhotosCheckinFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's fields are nulled first, so the fragment holds no views once this returns;
    // the listeners are removed afterwards through the fields kept here.
    target.mSeePhotosView = null;
    target.mSendButton = null;
    target.mProgressView = null;
    target.mSeeWalkaroundPhotos = null;
    target.mSeeWalkaroundPhotosTitle = null;

    view2131362089.setOnClickListener(null);
    view2131362089 = null;
    view2131362047.setOnClickListener(null);
    view2131362047 = null;
    view2131362090.setOnClickListener(null);
    view2131362090 = null;
  }
}
