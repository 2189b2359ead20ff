/*
 * Butter Knife binder for CheckBoxInfoView. It binds the inner CheckBox field and routes clicks on
 * the info button to onActionClick. It keeps the button so that unbind can detach the click
 * listener and clear the field. A second unbind throws.
 */
package com.syvafen.android.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnorex.voiturelib.R;

public class CheckBoxInfoView_ViewBinding implements Unbinder {
  private CheckBoxInfoView target;

  /**
   * Holds the info button so unbind can remove its click listener.
   */
  private View view2131362067;

  @UiThread
  public CheckBoxInfoView_ViewBinding(final CheckBoxInfoView target, View source) {
    this.target = target;

    View view;
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox_view, "field 'mCheckBox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.checkbox_info_btn, "method 'onActionClick'");
    view2131362067 = view;
    // Butter Knife's debouncing listener drops rapid repeated clicks, so onActionClick is not
    // fired several times for one burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CheckBoxInfoView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCheckBox = null;

    view2131362067.setOnClickListener(null);
    view2131362067 = null;
  }
}
