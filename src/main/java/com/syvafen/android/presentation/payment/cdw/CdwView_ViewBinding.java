/*
 * Fills the four view fields of a CdwView from its inflated layout and clears them again on
 * unbind.
 */
package com.syvafen.android.presentation.payment.cdw;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class CdwView_ViewBinding implements Unbinder {
  private CdwView target;

  @UiThread
  public CdwView_ViewBinding(CdwView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the description
    // string names the field in the error.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.cdw_title, "field 'mTitle'", TextView.class);
    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.cdw_sub_title, "field 'mSubTitle'", TextView.class);
    target.mPrice = Utils.findRequiredViewAsType(source, R.id.cdw_price, "field 'mPrice'", TextView.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.cdw_checkbox, "field 'mCheckBox'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CdwView target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mSubTitle = null;
    target.mPrice = null;
    target.mCheckBox = null;
  }
}
