/*
 * Binds views from a CarPhotoEditFragment's root view into the fragment's fields and sends clicks
 * on the add-photo button to onAddPhotoClick. The constructor fills every field once and keeps the
 * button so its listener can be removed later. unbind nulls the fields, detaches that listener and
 * clears the target, so each binding can be unbound only once.
 */
package com.syvafen.android.fragment.car;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.view.ContextMenuRecyclerView;
import com.syvafen.android.view.ErrorView;

public class CarPhotoEditFragment_ViewBinding implements Unbinder {
  private CarPhotoEditFragment target;

  /**
   * Keeps the add-photo button after the fragment's own field is cleared, so unbind can still
   * detach its click listener.
   */
  private View view2131361965;

  /**
   * Every lookup is required: ButterKnife's Utils throws here when an id is missing or the view
   * has the wrong type, so no field is left null.
   */
  public CarPhotoEditFragment_ViewBinding(final CarPhotoEditFragment target, View source) {
    this.target = target;

    View view;
    target.mProgressBar = Utils.findRequiredView(source, android.R.id.progress, "field 'mProgressBar'");
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", ErrorView.class);
    view = Utils.findRequiredView(source, R.id.add_photo, "field 'mAddPhotoView' and method 'onAddPhotoClick'");
    target.mAddPhotoView = Utils.castView(view, R.id.add_photo, "field 'mAddPhotoView'", FloatingActionButton.class);
    view2131361965 = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap does
    // not start two add-photo actions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAddPhotoClick();
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", ContextMenuRecyclerView.class);
  }

  @Override
  public void unbind() {
    CarPhotoEditFragment target = this.target;
    // The target field doubles as the "bound" flag. Null means unbind already ran, so a second
    // call throws instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mErrorView = null;
    target.mAddPhotoView = null;
    target.mRecyclerView = null;

    view2131361965.setOnClickListener(null);
    view2131361965 = null;
  }
}
