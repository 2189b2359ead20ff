/*
 * Connects six views of an OrderDetailsEditFragment layout to its fields by id and checks each
 * view's type. unbind clears them again. No click handlers are attached, so the only state held
 * here is the fragment reference.
 */
package com.syvafen.android.fragment.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class OrderDetailsEditFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which makes a second unbind throw.
   */
  private OrderDetailsEditFragment target;

  @UiThread
  public OrderDetailsEditFragment_ViewBinding(OrderDetailsEditFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class. For example,
    // the view at scrollview must be a ScrollView.
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'mScrollView'", ScrollView.class);
    target.mDetailsEditText = Utils.findRequiredViewAsType(source, R.id.details, "field 'mDetailsEditText'", EditText.class);
    target.mDetailsDates = Utils.findRequiredViewAsType(source, R.id.details_dates, "field 'mDetailsDates'", TextView.class);
    target.mDetailsMeetingEditText = Utils.findRequiredViewAsType(source, R.id.details_meeting, "field 'mDetailsMeetingEditText'", EditText.class);
    target.mDetailsMeetingLabel = Utils.findRequiredViewAsType(source, R.id.details_meeting_label, "field 'mDetailsMeetingLabel'", TextView.class);
    target.mDetailsMetaTextView = Utils.findRequiredViewAsType(source, R.id.details_meta, "field 'mDetailsMetaTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderDetailsEditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so the object cannot be reused after unbind.
    this.target = null;

    target.mScrollView = null;
    target.mDetailsEditText = null;
    target.mDetailsDates = null;
    target.mDetailsMeetingEditText = null;
    target.mDetailsMeetingLabel = null;
    target.mDetailsMetaTextView = null;
  }
}
