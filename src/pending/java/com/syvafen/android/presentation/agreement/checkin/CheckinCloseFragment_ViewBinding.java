/*
 * Binds a CheckinCloseFragment to its layout. Three required views get debounced click handlers
 * that call onNextClick, onSeeCheckinClick and onSeePhotosClick, and only the next button is also
 * stored in a fragment field. unbind clears that field and all three listeners, and it throws if
 * called again.
 */
package com.syvafen.android.presentation.agreement.checkin;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class CheckinCloseFragment_ViewBinding implements Unbinder {
  private CheckinCloseFragment target;

  private View view2131362042;

  /**
   * The see-checkin and see-photos views are held only here, since the fragment has no field for
   * them, and unbind needs them to detach their listeners.
   */
  private View view2131362088;

  private View view2131362089;

  public CheckinCloseFragment_ViewBinding(final CheckinCloseFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button_next, "field 'mNextButton' and method 'onNextClick'");
    target.mNextButton = view;
    view2131362042 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
    // The description names only a method, so a missing view is reported against
    // onSeeCheckinClick.
    view = Utils.findRequiredView(source, R.id.see_checkin, "method 'onSeeCheckinClick'");
    view2131362088 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSeeCheckinClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.see_photos, "method 'onSeePhotosClick'");
    view2131362089 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSeePhotosClick();
      }
    });
  }

  @Override
  public void unbind() {
    CheckinCloseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNextButton = null;

    view2131362042.setOnClickListener(null);
    view2131362042 = null;
    view2131362088.setOnClickListener(null);
    view2131362088 = null;
    view2131362089.setOnClickListener(null);
    view2131362089 = null;
  }
}
