/*
 * Binds a SignUpOauthFragment's sign-up form and wires the submit control to onSubmitClick. The
 * form covers the avatar, the name and email fields with their TextInputLayout wrappers, an email
 * title, terms text, two checkboxes, a scroll view and a progress view. No parent binding is
 * involved, and unbind nulls every field set here, removes the one listener and throws if the
 * binding was already cleared.
 */
package com.syvafen.android.fragment.session;

import com.google.android.material.textfield.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.view.CheckBoxInfoView;

public class SignUpOauthFragment_ViewBinding implements Unbinder {
  private SignUpOauthFragment target;

  /**
   * Stored only so unbind can detach the submit listener.
   */
  private View submitButtonClickedView;

  public SignUpOauthFragment_ViewBinding(final SignUpOauthFragment target, View source) {
    this.target = target;

    View view;
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", ScrollView.class);
    // The submit control is cast to TextView rather than Button, so any TextView subclass in the
    // layout satisfies it.
    view = Utils.findRequiredView(source, R.id.submitButton, "field 'mSubmitButton' and method 'onSubmitClick'");
    target.mSubmitButton = Utils.castView(view, R.id.submitButton, "field 'mSubmitButton'", TextView.class);
    submitButtonClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSubmitClick();
      }
    });
    // No type is given, so the progress view stays a plain View.
    target.mProgressView = Utils.findRequiredView(source, R.id.progressBar, "field 'mProgressView'");
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.avatarView, "field 'mAvatar'", ImageView.class);
    target.mFirstName = Utils.findRequiredViewAsType(source, R.id.firstNameView, "field 'mFirstName'", TextView.class);
    target.mFirstNameLayout = Utils.findRequiredViewAsType(source, R.id.profileFirstNameLayout, "field 'mFirstNameLayout'", TextInputLayout.class);
    target.mLastName = Utils.findRequiredViewAsType(source, R.id.lastNameView, "field 'mLastName'", TextView.class);
    target.mLastNameLayout = Utils.findRequiredViewAsType(source, R.id.profileLastNameLayout, "field 'mLastNameLayout'", TextInputLayout.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.profileEmailView, "field 'mEmail'", TextView.class);
    target.mEmailLayout = Utils.findRequiredViewAsType(source, R.id.profileEmailLayout, "field 'mEmailLayout'", TextInputLayout.class);
    target.mEmailTitle = Utils.findRequiredViewAsType(source, R.id.emailTitle, "field 'mEmailTitle'", TextView.class);
    target.mTermsAndConditions = Utils.findRequiredViewAsType(source, R.id.termsAndConditions, "field 'mTermsAndConditions'", TextView.class);
    // Both checkboxes are required, and the privacy one must be the app's CheckBoxInfoView.
    target.mCheckBoxPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.checkBoxPrivacyPolicy, "field 'mCheckBoxPrivacyPolicy'", CheckBoxInfoView.class);
    target.mCheckBoxNewsletter = Utils.findRequiredViewAsType(source, R.id.checkBoxNewsletter, "field 'mCheckBoxNewsletter'", CheckBox.class);
  }

  @Override
  public void unbind() {
    SignUpOauthFragment target = this.target;
    // A second call fails here because target was nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScrollView = null;
    target.mSubmitButton = null;
    target.mProgressView = null;
    target.mAvatar = null;
    target.mFirstName = null;
    target.mFirstNameLayout = null;
    target.mLastName = null;
    target.mLastNameLayout = null;
    target.mEmail = null;
    target.mEmailLayout = null;
    target.mEmailTitle = null;
    target.mTermsAndConditions = null;
    target.mCheckBoxPrivacyPolicy = null;
    target.mCheckBoxNewsletter = null;

    // Removing the listener stops the view from holding the fragment through the captured target.
    submitButtonClickedView.setOnClickListener(null);
    submitButtonClickedView = null;
  }
}
