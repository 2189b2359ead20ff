/*
 * Binds the view with id content into the review fragment's mContent as a ViewGroup, throwing if
 * it is missing or not a ViewGroup; unbind nulls the field and throws if bindings were already
 * cleared.
 */
package com.syvafen.android.presentation.agreement.common;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class AbstractReviewFragment_ViewBinding implements Unbinder {
  private AbstractReviewFragment target;

  public AbstractReviewFragment_ViewBinding(AbstractReviewFragment target, View source) {
    this.target = target;

    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    AbstractReviewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContent = null;
  }
}
