/*
 * Binds the additional-driver list fragment's add button and list view, and forwards debounced
 * button clicks to the fragment's add handler. The button is kept in view2131362005 so unbind can
 * remove its listener; the list view gets no listener and is only cleared. unbind throws if it is
 * called a second time.
 */
package com.syvafen.android.presentation.agreement.checkin.steps.driver;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class AdditionalDriverListFragment_ViewBinding implements Unbinder {
  private AdditionalDriverListFragment target;

  private View view2131362005;

  public AdditionalDriverListFragment_ViewBinding(final AdditionalDriverListFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.add_driver, "field 'mAddDriverFab' and method 'onAddDriverClick'");
    target.mAddDriverFab = Utils.castView(view, R.id.add_driver, "field 'mAddDriverFab'", FloatingActionButton.class);
    view2131362005 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddDriverClick();
      }
    });
    // The list is found by the platform id android.R.id.list, not an app id.
    target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    AdditionalDriverListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAddDriverFab = null;
    target.mListView = null;

    // The listener is detached before the stored view is dropped, so the button no longer calls
    // into the fragment.
    view2131362005.setOnClickListener(null);
    view2131362005 = null;
  }
}
