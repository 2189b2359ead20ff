/*
 * Connects a MatchShowOwnerFragment to its inflated layout. The constructor finds each required
 * child view under source and stores it in the fragment's fields. It also gives the state action,
 * decline and accept buttons debounced click listeners that call onRetractClick, onRefuseClick and
 * onAcceptClick. Those three buttons are kept in this object's own fields so that unbind can
 * remove their listeners later. unbind works once per binding: it nulls every field set here, and
 * a second call throws IllegalStateException.
 */
package com.syvafen.android.fragment.match;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.view.ErrorView;
import com.syvafen.android.view.RentalHeaderView;
import com.syvafen.android.view.UserAboutView;
import com.syvafen.android.view.UserMessageView;

public class MatchShowOwnerFragment_ViewBinding implements Unbinder {
  /**
   * The fragment that receives the views. unbind sets it to null, and that null is how a repeated
   * unbind is detected.
   */
  private MatchShowOwnerFragment target;

  /**
   * Kept only so unbind can take the click listener off the state action button; the next two
   * fields do the same for the decline and accept buttons.
   */
  private View view2131362368;

  private View view2131362356;

  private View view2131362351;

  @UiThread
  public MatchShowOwnerFragment_ViewBinding(final MatchShowOwnerFragment target, View source) {
    this.target = target;

    View view;
    // Each findRequiredView call throws, naming the field in its message, when the id is absent
    // from source. A layout that drops any of these ids therefore fails here, at bind time.
    target.mProgressView = Utils.findRequiredView(source, android.R.id.progress, "field 'mProgressView'");
    // findRequiredViewAsType also casts the view to the given class, so the layout element must be
    // an ErrorView or a subclass of it.
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error, "field 'mErrorView'", ErrorView.class);
    target.mScrollView = Utils.findRequiredView(source, R.id.scrollview, "field 'mScrollView'");
    target.mRentalHeaderView = Utils.findRequiredViewAsType(source, R.id.rental_header, "field 'mRentalHeaderView'", RentalHeaderView.class);
    target.mUserMessageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mUserMessageView'", UserMessageView.class);
    target.mUserAboutView = Utils.findRequiredViewAsType(source, R.id.user, "field 'mUserAboutView'", UserAboutView.class);
    target.mStateTitle = Utils.findRequiredView(source, R.id.state_title, "field 'mStateTitle'");
    target.mStateTitleView = Utils.findRequiredViewAsType(source, R.id.state_title_textview, "field 'mStateTitleView'", TextView.class);
    target.mStateDescriptionView = Utils.findRequiredViewAsType(source, R.id.state_message_textview, "field 'mStateDescriptionView'", TextView.class);
    // The view found here serves both as the field (after the cast below) and as the click target.
    view = Utils.findRequiredView(source, R.id.state_action, "field 'mStateActionView' and method 'onRetractClick'");
    target.mStateActionView = Utils.castView(view, R.id.state_action, "field 'mStateActionView'", Button.class);
    view2131362368 = view;
    // DebouncingOnClickListener ignores a click that comes right after another, so a rapid double
    // tap calls onRetractClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetractClick();
      }
    });
    target.mStateActionDividerView = Utils.findRequiredView(source, R.id.state_action_divider, "field 'mStateActionDividerView'");
    target.mAnswerView = Utils.findRequiredView(source, R.id.answer, "field 'mAnswerView'");
    target.mAnswerTitleView = Utils.findRequiredViewAsType(source, R.id.answer_title_textview, "field 'mAnswerTitleView'", TextView.class);
    target.mAnswerDescriptionView = Utils.findRequiredViewAsType(source, R.id.answer_message_textview, "field 'mAnswerDescriptionView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.answer_decline, "field 'mAnswerDeclineView' and method 'onRefuseClick'");
    target.mAnswerDeclineView = Utils.castView(view, R.id.answer_decline, "field 'mAnswerDeclineView'", Button.class);
    view2131362356 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRefuseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.answer_accept, "field 'mAnswerAcceptView' and method 'onAcceptClick'");
    target.mAnswerAcceptView = Utils.castView(view, R.id.answer_accept, "field 'mAnswerAcceptView'", Button.class);
    view2131362351 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAcceptClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MatchShowOwnerFragment target = this.target;
    // Guards against clearing twice: the target is read and nulled before anything else is
    // touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressView = null;
    target.mErrorView = null;
    target.mScrollView = null;
    target.mRentalHeaderView = null;
    target.mUserMessageView = null;
    target.mUserAboutView = null;
    target.mStateTitle = null;
    target.mStateTitleView = null;
    target.mStateDescriptionView = null;
    target.mStateActionView = null;
    target.mStateActionDividerView = null;
    target.mAnswerView = null;
    target.mAnswerTitleView = null;
    target.mAnswerDescriptionView = null;
    target.mAnswerDeclineView = null;
    target.mAnswerAcceptView = null;

    // The anonymous listeners capture target, so they are removed to stop these views from holding
    // the fragment after unbind.
    view2131362368.setOnClickListener(null);
    view2131362368 = null;
    view2131362356.setOnClickListener(null);
    view2131362356 = null;
    view2131362351.setOnClickListener(null);
    view2131362351 = null;
  }
}
