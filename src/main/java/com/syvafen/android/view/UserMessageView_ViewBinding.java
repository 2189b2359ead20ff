/*
 * Connects a UserMessageView to its title TextView, its messages LinearLayout and its see-more
 * Button, found by id under a source view. unbind nulls the three fields and may be called only
 * once.
 */
package com.syvafen.android.view;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnorex.voiturelib.R;

public class UserMessageView_ViewBinding implements Unbinder {
  private UserMessageView target;

  public UserMessageView_ViewBinding(UserMessageView target, View source) {
    this.target = target;

    // The title uses user_message_title_view, and any of these lookups throws if the id is missing
    // or the type does not match.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.user_message_title_view, "field 'mTitleView'", TextView.class);
    target.mMessagesView = Utils.findRequiredViewAsType(source, R.id.messages_view, "field 'mMessagesView'", LinearLayout.class);
    target.mSeeMoreButton = Utils.findRequiredViewAsType(source, R.id.see_more_button, "field 'mSeeMoreButton'", Button.class);
  }

  @Override
  public void unbind() {
    UserMessageView target = this.target;
    // target is cleared at this point, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mMessagesView = null;
    target.mSeeMoreButton = null;
  }
}
