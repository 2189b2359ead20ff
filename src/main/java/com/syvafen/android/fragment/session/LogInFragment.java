/*
 * Shows the email and password sign-in form and routes its actions. Submitting checks that both
 * fields are filled, then passes the session call from mSessionManager to the inherited logIn
 * overload. The forgot-password dialog sends a reset request through UserRepository, and the
 * sign-up button hands control to the host activity. Arguments from createArgs either prefill the
 * fields or, when a provider key is present, start the Facebook flow as soon as the view exists.
 * setViewsEnabled is the hook that toggles this form's own widgets while a request runs.
 */
package com.syvafen.android.fragment.session;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.activity.session.AbstractSessionActivity;
import com.syvafen.android.data.repository.UserRepository;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.ScrollUtils;
import com.raltatia.cobalt.presentation.view.NoteView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

import retrofit2.Response;

import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LogInFragment extends AbstractSessionFragment {

  /**
   * Argument keys; the provider key is only tested for presence in onViewCreated and its value is
   * never read here.
   */
  private static final String ARG_EMAIL = "LogInFragment.EMAIL";
  private static final String ARG_PASSWORD = "LogInFragment.PASSWORD";
  private static final String ARG_PROVIDER = "LogInFragment.PROVIDER";

  protected Button mPasswordButton;
  protected EditText mEmailEditText;
  protected TextInputLayout mEmailLayout;
  protected EditText mPasswordEditText;
  protected TextInputLayout mPasswordLayout;
  protected Button mSubmitButton;
  protected Button mSwitchSignup;
  protected ScrollView mScrollView;
  protected NoteView mNoteView;

  public static Bundle createArgs(String email, String password) {
    Bundle args = new Bundle();
    args.putString(ARG_EMAIL, email);
    args.putString(ARG_PASSWORD, password);
    return args;
  }

  /**
   * A null provider yields an empty bundle, so onViewCreated takes the prefill branch and reads
   * both credential keys as absent.
   */
  public static Bundle createArgs(String provider) {
    Bundle args = new Bundle();
    if (provider != null) {
      args.putString(ARG_PROVIDER, provider);
    }

    return args;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Keeps this fragment instance, and so its fields, across configuration changes of the host
    // activity.
    setRetainInstance(true);
    setHasOptionsMenu(false);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.fragment_login, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reapplied on every resume so the activity title matches this screen after returning from
    // another one.
    getActivity().setTitle(R.string.session_log_in);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_log_in, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    AnalyticsUtils.sendView("/signin/start");

    mPasswordButton = view.findViewById(R.id.session_forgotPassword);
    mEmailEditText = view.findViewById(R.id.session_email);
    mEmailLayout = view.findViewById(R.id.session_email_layout);
    mPasswordEditText = view.findViewById(R.id.session_password);
    mPasswordLayout = view.findViewById(R.id.session_password_layout);
    mSubmitButton = view.findViewById(R.id.session_submit);
    mSwitchSignup = view.findViewById(R.id.session_signup);
    mScrollView = view.findViewById(R.id.scroll_view);
    mNoteView = view.findViewById(R.id.session_note);

    mSubmitButton.setOnClickListener(v -> onSubmitClick());
    mPasswordButton.setOnClickListener(v -> onClickForgetPassword());
    mSwitchSignup.setOnClickListener(v -> onSignUpClick());

    //noinspection ConstantConditions
    getSupportActionBar().setTitle(R.string.session_log_in_title);

    // A provider argument wins over credentials: with the key present the Facebook flow starts at
    // once and the fields stay untouched.
    Bundle args = getArguments();
    if (args != null) {
      if (args.containsKey(ARG_PROVIDER)) {
        onFacebookClick();
      } else {
        mEmailEditText.setText(args.getString(ARG_EMAIL));
        mPasswordEditText.setText(args.getString(ARG_PASSWORD));
      }
    }

    // The keyboard Done action on the password field submits like the button; other actions return
    // false so default handling continues.
    mPasswordEditText.setOnEditorActionListener((v, id, event) -> {
      if (id == EditorInfo.IME_ACTION_DONE) {
        onSubmitClick();
        return true;
      }
      return false;
    });

    // Compares only the country of the device's default locale, so for example both en_US and
    // es_US show the note.
    if (Locale.getDefault().getCountry().equals(Locale.US.getCountry())) {
      showNote();
    }
  }

  @Override
  public void onKeyboardOpen() {
    super.onKeyboardOpen();

    // Only when one of the form fields has focus, the scroll view is moved so the email layout is
    // in view above the keyboard.
    if (mEmailEditText.hasFocus() || mPasswordEditText.hasFocus()) {
      ScrollUtils.requestScrollTo(mScrollView, mEmailLayout, false);
    }
  }

  @Override
  public void onGoogleClick() {
    super.onGoogleClick();
    AnalyticsUtils.sendView("/signin/google/select");
  }

  @Override
  public void onFacebookClick() {
    super.onFacebookClick();
    AnalyticsUtils.sendView("/signin/facebook/select");
  }

  /**
   * Checks the email first and asks it to take focus; the password asks for focus only when the
   * email passed (!error), so focus lands on the first empty field. Example: both empty shows two
   * errors with focus on email; only password empty focuses password. Filled fields get their
   * error cleared, and nothing is trimmed, so spaces count as filled.
   */
  protected void onSubmitClick() {
    String email = mEmailEditText.getText().toString();
    boolean error = setError(mEmailLayout, TextUtils.isEmpty(email), R.string.error_empty_field, true);

    String password = mPasswordEditText.getText().toString();
    error |= setError(mPasswordLayout, TextUtils.isEmpty(password), R.string.error_empty_field, !error);

    if (error) {
      return;
    }

    logIn(email, password);
  }

  public void onClickForgetPassword() {
    // Inflated with a null parent because the dialog builder attaches the view.
    View dialogView = requireActivity().getLayoutInflater().inflate(R.layout.dialog_edit_text, null);

    TextInputLayout inputLayout = dialogView.findViewById(R.id.text_input_layout);
    inputLayout.setHint(R.string.session_password_reset_email_address);

    EditText input = dialogView.findViewById(android.R.id.edit);
    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    // Prefills the reset address with whatever is currently typed in the email field; the send
    // handler passes the dialog's text as is.
    input.setText(mEmailEditText.getText().toString());

    new MaterialAlertDialogBuilder(requireActivity())
        .setView(dialogView)
        .setTitle(R.string.session_password_reset_forget)
        .setPositiveButton(R.string.shared_send, (dialog, which) -> {
          AnalyticsUtils.sendView("/signin/password/reset");
          resetPassword(input.getText().toString());
        })
        .setNegativeButton(R.string.shared_cancel, null)
        .show();
  }

  public void onSignUpClick() {
    //noinspection ConstantConditions
    ((AbstractSessionActivity) getActivity()).switchToSignUp(null);
  }

  private void logIn(String email, String password) {
    AnalyticsUtils.sendView("/signin/mail/submit");
    // Sends the analytics view first, then hands the session call to the inherited logIn with both
    // extra arguments null.
    logIn(mSessionManager.logIn(getActivity(), email, password), null, null);
  }

  private void resetPassword(String email) {
    // Disables the form for the request; the success path below turns it back on after showing the
    // confirmation.
    setAbstractViewsEnabled(false);

    UserRepository repository = new UserRepository(getActivity());

    // Added to mSubscriptions so the request is tied to the fragment's subscription set; work runs
    // on the IO scheduler and callbacks on the main thread.
    mSubscriptions.add(
        repository
            .resetPassword(email)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SingleSubscriber<Response<Void>>() {
              @Override
              public void onSuccess(Response<Void> value) {
                // Skips all UI work once the subscription has been cancelled.
                if (isUnsubscribed()) {
                  return;
                }
                //noinspection ConstantConditions
                new MaterialAlertDialogBuilder(requireActivity())
                    .setMessage(R.string.session_password_reset_mail_sent)
                    .setPositiveButton(R.string.shared_ok, null)
                    .show();

                setAbstractViewsEnabled(true);
              }

              @Override
              public void onError(Throwable error) {
                // Forwards to the fragment's own onError, qualified because the subscriber also
                // defines onError.
                LogInFragment.this.onError(error);
              }
            })
    );
  }

  @Override
  protected void setViewsEnabled(boolean enabled) {
    // Toggles every input and button of this form together.
    mEmailEditText.setEnabled(enabled);
    mPasswordEditText.setEnabled(enabled);
    mPasswordButton.setEnabled(enabled);
    mSubmitButton.setEnabled(enabled);
    mSwitchSignup.setEnabled(enabled);
  }

  /**
   * Returns hasError so callers can OR several checks; with no error it clears any previous
   * message on the layout.
   */
  protected boolean setError(TextInputLayout layout, boolean hasError, int id, boolean requestFocus) {
    if (hasError) {
      setError(layout, id, requestFocus);
      return true;
    }

    layout.setError(null);
    return false;
  }

  protected void setError(TextInputLayout layout, int id, boolean requestFocus) {
    // The focus request also scrolls the layout into view inside the scroll view.
    layout.setError(getString(id));
    if (requestFocus) {
      layout.requestFocus();
      ScrollUtils.requestScrollTo(mScrollView, layout, true);
    }
  }

  private void showNote() {
    // The note is only ever made visible here; nothing in this class hides it again.
    mNoteView.setVisibility(View.VISIBLE);
  }
}
