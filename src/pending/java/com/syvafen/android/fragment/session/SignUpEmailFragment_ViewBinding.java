/*
 * Binds a SignUpEmailFragment's sign-up form. Each name, email and password input is paired with
 * its TextInputLayout wrapper, alongside the password rules, terms text, two checkboxes, progress
 * bar and scroll view, and the submit button is wired to onSubmitClick. With no parent binding,
 * the constructor and unbind cover everything: unbind nulls every field the constructor set,
 * detaches the single listener and refuses a second call.
 */
package com.syvafen.android.fragment.session;

import com.google.android.material.textfield.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.view.CheckBoxInfoView;

public class SignUpEmailFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the first unbind.
   */
  private SignUpEmailFragment target;

  /**
   * Held so unbind can remove the submit listener, which captures the fragment.
   */
  private View submitButtonClickedView;

  public SignUpEmailFragment_ViewBinding(final SignUpEmailFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup is required and typed, so an absent id or a mismatched class throws
    // IllegalStateException quoting the field name.
    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressView'", ProgressBar.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", ScrollView.class);
    target.mLastNameEditText = Utils.findRequiredViewAsType(source, R.id.lastNameEditText, "field 'mLastNameEditText'", EditText.class);
    target.mLastNameLayout = Utils.findRequiredViewAsType(source, R.id.lastNameLayout, "field 'mLastNameLayout'", TextInputLayout.class);
    target.mFirstNameEditText = Utils.findRequiredViewAsType(source, R.id.firstNameEditText, "field 'mFirstNameEditText'", EditText.class);
    target.mFirstNameLayout = Utils.findRequiredViewAsType(source, R.id.firstNameLayout, "field 'mFirstNameLayout'", TextInputLayout.class);
    target.mEmailEditText = Utils.findRequiredViewAsType(source, R.id.emailEditText, "field 'mEmailEditText'", EditText.class);
    target.mEmailLayout = Utils.findRequiredViewAsType(source, R.id.emailLayout, "field 'mEmailLayout'", TextInputLayout.class);
    target.mPasswordEditText = Utils.findRequiredViewAsType(source, R.id.passwordEditText, "field 'mPasswordEditText'", EditText.class);
    target.mPasswordRules = Utils.findRequiredViewAsType(source, R.id.passwordRules, "field 'mPasswordRules'", TextView.class);
    target.mPasswordLayout = Utils.findRequiredViewAsType(source, R.id.passwordLayout, "field 'mPasswordLayout'", TextInputLayout.class);
    target.mTermsAndConditions = Utils.findRequiredViewAsType(source, R.id.termsAndConditions, "field 'mTermsAndConditions'", TextView.class);
    // One lookup feeds both the Button field and the debounced click handler.
    view = Utils.findRequiredView(source, R.id.submitButton, "field 'mSubmitButton' and method 'onSubmitClick'");
    target.mSubmitButton = Utils.castView(view, R.id.submitButton, "field 'mSubmitButton'", Button.class);
    submitButtonClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSubmitClick();
      }
    });
    // The privacy checkbox must be the app's CheckBoxInfoView, while the newsletter one only needs
    // to be a CheckBox.
    target.mCheckBoxPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.checkBoxPrivacyPolicy, "field 'mCheckBoxPrivacyPolicy'", CheckBoxInfoView.class);
    target.mCheckBoxNewsletter = Utils.findRequiredViewAsType(source, R.id.checkBoxNewsletter, "field 'mCheckBoxNewsletter'", CheckBox.class);
  }

  @Override
  public void unbind() {
    SignUpEmailFragment target = this.target;
    // Rejects a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressView = null;
    target.mScrollView = null;
    target.mLastNameEditText = null;
    target.mLastNameLayout = null;
    target.mFirstNameEditText = null;
    target.mFirstNameLayout = null;
    target.mEmailEditText = null;
    target.mEmailLayout = null;
    target.mPasswordEditText = null;
    target.mPasswordRules = null;
    target.mPasswordLayout = null;
    target.mTermsAndConditions = null;
    target.mSubmitButton = null;
    target.mCheckBoxPrivacyPolicy = null;
    target.mCheckBoxNewsletter = null;

    // Detaching the listener drops the view's reference to the fragment.
    submitButtonClickedView.setOnClickListener(null);
    submitButtonClickedView = null;
  }
}
