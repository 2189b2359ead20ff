/*
 * Attaches a SignUpConfirmFragment's scroll view, email text, two buttons and progress bar after
 * its AbstractSessionFragment_ViewBinding parent has bound its views, and wires the resend and
 * edit-email buttons to their handlers. unbind clears this class's fields and listeners, then
 * calls the parent, and throws if run twice.
 */
package com.syvafen.android.fragment.session;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class SignUpConfirmFragment_ViewBinding extends AbstractSessionFragment_ViewBinding {
  private SignUpConfirmFragment target;

  /**
   * These views are held only to remove their click listeners on unbind.
   */
  private View resendButtonClickedView;
  private View editEmailButtonClickedView;

  public SignUpConfirmFragment_ViewBinding(final SignUpConfirmFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", ScrollView.class);
    target.mEmailView = Utils.findRequiredViewAsType(source, R.id.emailView, "field 'mEmailView'", TextView.class);
    // The same view is stored on the target as a Button and kept here for listener removal; a
    // missing id or a non-Button view throws.
    view = Utils.findRequiredView(source, R.id.resendButton, "field 'mResendButton' and method 'onResendEmailClick'");
    target.mResendButton = Utils.castView(view, R.id.resendButton, "field 'mResendButton'", Button.class);
    resendButtonClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onResendEmailClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.editEmailButton, "field 'mEditEmailButton' and method 'onEditEmailClick'");
    target.mEditEmailButton = Utils.castView(view, R.id.editEmailButton, "field 'mEditEmailButton'", Button.class);
    editEmailButtonClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEditEmailClick();
      }
    });
    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressView'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SignUpConfirmFragment target = this.target;
    // Nulling target before the clearing steps makes any repeated unbind hit this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScrollView = null;
    target.mEmailView = null;
    target.mResendButton = null;
    target.mEditEmailButton = null;
    target.mProgressView = null;

    resendButtonClickedView.setOnClickListener(null);
    resendButtonClickedView = null;
    editEmailButtonClickedView.setOnClickListener(null);
    editEmailButtonClickedView = null;

    // Parent cleanup comes last, the reverse of the constructor, where the parent binds first.
    super.unbind();
  }
}
