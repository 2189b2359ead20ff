/*
 * Wires three views from an inflated layout into the fragment's fields, then clears them again.
 * The constructor looks up each view by id and expected type, and unbind nulls the same three
 * fields; unbind may succeed only once per binding.
 */
package com.syvafen.android.fragment.user;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.view.ErrorView;

public class UserShowFragment_ViewBinding implements Unbinder {
  private UserShowFragment target;

  @UiThread
  public UserShowFragment_ViewBinding(UserShowFragment target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent from the layout or the
    // view has a different type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.user_recycle_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.full_screen_progress, "field 'mProgressBar'", ProgressBar.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", ErrorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserShowFragment target = this.target;
    // A second unbind finds target already null and throws, so the fields are released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mProgressBar = null;
    target.mErrorView = null;
  }
}
