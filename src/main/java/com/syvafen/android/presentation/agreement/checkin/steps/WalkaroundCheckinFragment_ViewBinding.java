/*
 * Links the walkaround fragment's four view fields to views found by id in the inflated layout,
 * and clears them again on unbind. Each lookup is required, so a layout missing any of these ids
 * fails at construction instead of leaving a null field. unbind works once; a second call throws
 * because the target reference is already cleared.
 */
package com.syvafen.android.presentation.agreement.checkin.steps;

import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.view.ForegroundLinearLayout;

public class WalkaroundCheckinFragment_ViewBinding implements Unbinder {
  private WalkaroundCheckinFragment target;

  public WalkaroundCheckinFragment_ViewBinding(WalkaroundCheckinFragment target, View source) {
    this.target = target;

    target.mPhotosView = Utils.findRequiredViewAsType(source, R.id.photos, "field 'mPhotosView'", ForegroundLinearLayout.class);
    target.mPhotosGridView = Utils.findRequiredViewAsType(source, R.id.photos_grid, "field 'mPhotosGridView'", GridLayout.class);
    target.mOutsideEditText = Utils.findRequiredViewAsType(source, R.id.outside_condition, "field 'mOutsideEditText'", EditText.class);
    target.mInsideEditText = Utils.findRequiredViewAsType(source, R.id.inside_condition, "field 'mInsideEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    WalkaroundCheckinFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so the check above catches any repeated unbind.
    this.target = null;

    target.mPhotosView = null;
    target.mPhotosGridView = null;
    target.mOutsideEditText = null;
    target.mInsideEditText = null;
  }
}
