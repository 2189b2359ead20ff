/*
 * Assigns the mileage input view to the fragment's mMileageEditText when it is constructed and
 * nulls it on unbind; a second unbind throws.
 */
package com.syvafen.android.presentation.agreement.checkin.steps;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.view.NumberEditText;

public class MileageCheckinFragment_ViewBinding implements Unbinder {
  private MileageCheckinFragment target;

  public MileageCheckinFragment_ViewBinding(MileageCheckinFragment target, View source) {
    this.target = target;

    // The lookup fails at construction unless mileage exists and is a NumberEditText.
    target.mMileageEditText = Utils.findRequiredViewAsType(source, R.id.mileage, "field 'mMileageEditText'", NumberEditText.class);
  }

  @Override
  public void unbind() {
    MileageCheckinFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMileageEditText = null;
  }
}
