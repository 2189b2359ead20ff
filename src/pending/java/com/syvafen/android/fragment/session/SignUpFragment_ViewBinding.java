/*
 * Binds the two buttons of a SignUpFragment, one for email sign-up and one for switching to log
 * in, after its AbstractSessionFragment_ViewBinding parent has bound its own views. unbind clears
 * both fields and listeners, then calls the parent's unbind, and throws if called a second time.
 */
package com.syvafen.android.fragment.session;

import android.view.View;
import android.widget.Button;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class SignUpFragment_ViewBinding extends AbstractSessionFragment_ViewBinding {
  private SignUpFragment target;

  /**
   * These views are kept only to remove the listeners in unbind.
   */
  private View emailLoginButtonClickedView;
  private View switchLoginButtonClickedView;

  public SignUpFragment_ViewBinding(final SignUpFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // A missing id or a non-Button view throws IllegalStateException during construction.
    view = Utils.findRequiredView(source, R.id.emailLoginButton, "field 'mEmailLoginButton' and method 'onEmailClick'");
    target.mEmailLoginButton = Utils.castView(view, R.id.emailLoginButton, "field 'mEmailLoginButton'", Button.class);
    emailLoginButtonClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEmailClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.switchLogin, "field 'mSwitchLogin' and method 'onLogInClick'");
    target.mSwitchLogin = Utils.castView(view, R.id.switchLogin, "field 'mSwitchLogin'", Button.class);
    switchLoginButtonClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLogInClick();
      }
    });
  }

  @Override
  public void unbind() {
    SignUpFragment target = this.target;
    // Fails on a second call because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmailLoginButton = null;
    target.mSwitchLogin = null;

    emailLoginButtonClickedView.setOnClickListener(null);
    emailLoginButtonClickedView = null;
    switchLoginButtonClickedView.setOnClickListener(null);
    switchLoginButtonClickedView = null;

    // Runs after this class's cleanup, reversing the constructor order.
    super.unbind();
  }
}
