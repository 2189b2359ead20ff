/*
 * Connects MainActivity's FAB and bottom navigation fields to views in the given layout and routes
 * FAB clicks to onFabClick; unbind reverses this, and a second unbind throws.
 */
package com.syvafen.android.activity;

import android.support.annotation.UiThread;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnorex.voiturelib.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Holds the FAB view so unbind can remove its click listener after the target field is cleared.
   */
  private View view2131362219;

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.fab, "field 'mFab' and method 'onFabClick'");
    target.mFab = Utils.castView(view, R.id.fab, "field 'mFab'", FloatingActionButton.class);
    view2131362219 = view;
    // The debouncing listener passes on only one click in a rapid burst, which prevents repeated
    // FAB actions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFabClick();
      }
    });
    target.mBottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bottom_navigation_view, "field 'mBottomNavigationView'", BottomNavigationView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A cleared target marks bindings as already released, so a second call fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFab = null;
    target.mBottomNavigationView = null;

    view2131362219.setOnClickListener(null);
    view2131362219 = null;
  }
}
