/*
 * Connects HomeOpenCheckinFragment to its layout. The constructor finds each required view in the
 * source view and stores it in the fragment's field. On the five buttons it also sets a debounced
 * click listener that calls the matching handler. It keeps its own reference to each clickable
 * view so that unbind can detach those listeners; a second unbind throws because the target has
 * already been cleared.
 */
package com.syvafen.android.presentation.open.agreement.checkin;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.presentation.common.PhotosUploadView;
import com.syvafen.android.view.CheckedTextView;
import com.syvafen.android.view.SmallCarHeaderView;

public class HomeOpenCheckinFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private HomeOpenCheckinFragment target;

  /**
   * Held only so unbind can remove the exterior inspection button's listener; the next four fields
   * do the same for the interior inspection, gas level, unlock and confirm buttons.
   */
  private View view2131362060;

  private View view2131362058;

  private View view2131362022;

  private View view2131362055;

  private View view2131362021;

  /**
   * Required lookups fail here, with the quoted field name in the message, when a view is missing
   * or has the wrong type, instead of leaving a field null.
   */
  public HomeOpenCheckinFragment_ViewBinding(final HomeOpenCheckinFragment target, final View source) {
    this.target = target;

    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'mScrollView'", ScrollView.class);
    target.mCarHeaderView = Utils.findRequiredViewAsType(source, R.id.car_header, "field 'mCarHeaderView'", SmallCarHeaderView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.bt_checkin_exterior_inspection, "field 'mExteriorInspectionView' and method 'onExteriorInspectionClick'");
    target.mExteriorInspectionView = Utils.castView(view, R.id.bt_checkin_exterior_inspection, "field 'mExteriorInspectionView'", CheckedTextView.class);
    view2131362060 = view;
    // A debounced listener drops a rapid second tap, so handlers such as onConfirmClick, which
    // starts a screen and finishes the activity, do not run twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onExteriorInspectionClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_checkin_interior_inspection, "field 'mInteriorInspectionView' and method 'onInteriorInspectionClick'");
    target.mInteriorInspectionView = Utils.castView(view, R.id.bt_checkin_interior_inspection, "field 'mInteriorInspectionView'", CheckedTextView.class);
    view2131362058 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onInteriorInspectionClick();
      }
    });
    target.mExteriorInspectionPhotosUpload = Utils.findRequiredViewAsType(source, R.id.photos_upload_view, "field 'mExteriorInspectionPhotosUpload'", PhotosUploadView.class);
    view = Utils.findRequiredView(source, R.id.bt_checkin_gas_level, "field 'mGasLevelView' and method 'onGasLevelClick'");
    target.mGasLevelView = Utils.castView(view, R.id.bt_checkin_gas_level, "field 'mGasLevelView'", CheckedTextView.class);
    view2131362022 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onGasLevelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_checkin_unlock, "field 'mUnlockView' and method 'onUnlockClick'");
    target.mUnlockView = Utils.castView(view, R.id.bt_checkin_unlock, "field 'mUnlockView'", CheckedTextView.class);
    view2131362055 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onUnlockClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_confirm, "field 'mConfirmView' and method 'onConfirmClick'");
    // The confirm button is stored as a plain View, so it needs no cast.
    target.mConfirmView = view;
    view2131362021 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onConfirmClick();
      }
    });
    target.mContentTitleView = Utils.findRequiredViewAsType(source, R.id.tv_content_title, "field 'mContentTitleView'", TextView.class);
  }

  @Override
  public void unbind() {
    // Read into a local before the field is cleared, so the fragment's fields can still be nulled
    // after the guard.
    HomeOpenCheckinFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScrollView = null;
    target.mCarHeaderView = null;
    target.mExteriorInspectionView = null;
    target.mInteriorInspectionView = null;
    target.mExteriorInspectionPhotosUpload = null;
    target.mGasLevelView = null;
    target.mUnlockView = null;
    target.mConfirmView = null;
    target.mContentTitleView = null;

    // Listeners are removed through the stored views because the fragment's fields were just set
    // to null.
    view2131362060.setOnClickListener(null);
    view2131362060 = null;
    view2131362058.setOnClickListener(null);
    view2131362058 = null;
    view2131362022.setOnClickListener(null);
    view2131362022 = null;
    view2131362055.setOnClickListener(null);
    view2131362055 = null;
    view2131362021.setOnClickListener(null);
    view2131362021 = null;
  }
}
