/*
 * Extends the shared steps-activity binding with the app bar. super binds the base fields first,
 * then mAppBarLayout is looked up. unbind reverses the order: it clears this class's field before
 * handing off to the parent's unbind.
 */
package com.syvafen.android.presentation.agreement.checkout.steps;

import android.support.design.widget.AppBarLayout;
import android.view.View;

import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.presentation.agreement.common.AbstractCheckStepsActivity_ViewBinding;

public class CheckoutStepsActivity_ViewBinding extends AbstractCheckStepsActivity_ViewBinding {
  private CheckoutStepsActivity target;

  public CheckoutStepsActivity_ViewBinding(CheckoutStepsActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'mAppBarLayout'", AppBarLayout.class);
  }

  @Override
  public void unbind() {
    CheckoutStepsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the field first makes a repeated unbind throw here, before super runs.
    this.target = null;

    target.mAppBarLayout = null;

    super.unbind();
  }
}
