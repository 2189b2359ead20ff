/*
 * Extends the parent binding with the toolbar and coordinator layout of MatchIndexFragment,
 * resolving both ids from the imported sdk capture R class.
 */
package com.syvafen.android.fragment.match;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.internal.Utils;

import com.syvafen.android.fragment.GenericIndexRecyclerFragment_ViewBinding;
import com.ixsafen.android.sdk.capture.base.R;

public class MatchIndexFragment_ViewBinding extends GenericIndexRecyclerFragment_ViewBinding {
  private MatchIndexFragment target;

  public MatchIndexFragment_ViewBinding(MatchIndexFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
  }

  @Override
  public void unbind() {
    MatchIndexFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mCoordinatorLayout = null;

    // Own fields are cleared before the parent binding releases the fields it bound, the reverse
    // of the constructor, which binds the parent's fields first.
    super.unbind();
  }
}
