/*
 * Assigns MileageCheckoutFragment's scroll view, mileage number input and distance display from
 * the inflated layout and nulls them on unbind; a second unbind throws IllegalStateException.
 */
package com.syvafen.android.presentation.agreement.checkout.steps;

import android.support.v4.widget.NestedScrollView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.view.NumberEditText;
import com.syvafen.android.view.TitleValueTextView;

public class MileageCheckoutFragment_ViewBinding implements Unbinder {
  private MileageCheckoutFragment target;

  public MileageCheckoutFragment_ViewBinding(MileageCheckoutFragment target, View source) {
    this.target = target;

    target.mNestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view, "field 'mNestedScrollView'", NestedScrollView.class);
    // The check_mileage id must be a NumberEditText here, while the home checkout binding reads
    // the same id as a CheckedTextView; each fragment's own layout decides the type.
    target.mMileageEditText = Utils.findRequiredViewAsType(source, R.id.check_mileage, "field 'mMileageEditText'", NumberEditText.class);
    target.mDistanceTextView = Utils.findRequiredViewAsType(source, R.id.distance, "field 'mDistanceTextView'", TitleValueTextView.class);
  }

  @Override
  public void unbind() {
    MileageCheckoutFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNestedScrollView = null;
    target.mMileageEditText = null;
    target.mDistanceTextView = null;
  }
}
