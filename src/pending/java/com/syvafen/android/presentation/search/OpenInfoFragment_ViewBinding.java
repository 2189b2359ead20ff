/*
 * Binds OpenInfoFragment's open button to onOpenButtonClick when the layout contains it. Unlike a
 * required lookup, a missing button is tolerated and simply left unbound.
 */
package com.syvafen.android.presentation.search;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.syvafen.android.R;

public final class OpenInfoFragment_ViewBinding implements Unbinder {
  private OpenInfoFragment target;

  private View openButton;

  public OpenInfoFragment_ViewBinding(final OpenInfoFragment target, View view) {
    this.target = target;

    View view1 = view.findViewById(R.id.open_button);
    if (view1 != null) {
      openButton = view1;
      view1.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onOpenButtonClick();
        }
      });
    }
  }

  @Override
  public void unbind() {
    OpenInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // When no button was found there is no listener to remove, so this step is skipped; a second
    // unbind still throws at the check above.
    if (openButton != null) {
      openButton.setOnClickListener(null);
      openButton = null;
    }
  }
}
