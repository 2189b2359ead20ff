/*
 * Shows the screen that asks a newly registered user to confirm their email address, and lets them
 * resend the confirmation or change the address. The email, password and user id arrive as
 * fragment arguments and are copied into fields in onCreate. They are written to the saved-state
 * bundle so that onViewCreated can restore them after recreation. Resend and edit requests run on
 * the IO scheduler through the session manager of AbstractSessionFragment and deliver on the main
 * thread; each disables the buttons and shows the progress bar until success or showError restores
 * them. The public loginAfterEmailConfirmation ends the flow by logging in, starting Facebook
 * sign-in or switching to login.
 */
package com.syvafen.android.fragment.session;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.activity.session.SignUpActivity;
import com.syvafen.android.data.model.session.Session;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.ErrorMessageUtils;
import com.raltatia.timber.Timber;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import retrofit2.Response;

import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SignUpConfirmFragment extends AbstractSessionFragment {
    /**
     * The same keys serve for the creation arguments and the saved instance state, so
     * onViewCreated reads restored values exactly where create stored the originals.
     */
    private static final String ARGS_EMAIL = "SignUpConfirmFragment.EMAIL";
    private static final String ARGS_PASSWORD = "SignUpConfirmFragment.PASSWORD";
    private static final String ARGS_USER_ID = "SignUpConfirmFragment.USER_ID";

    protected ScrollView mScrollView;
    protected TextView mEmailView;
    protected Button mResendButton;
    protected Button mEditEmailButton;
    protected ProgressBar mProgressView;

    private String mInitialEmail;
    private String mPassword;
    private String mUserId;

    /**
     * Puts the values in the arguments Bundle so the framework can recreate the fragment with
     * them. userId may be null; mUserId is then null, and that null is what resend and edit pass
     * to the session manager.
     */
    public static SignUpConfirmFragment create(String email, String password, @Nullable String userId) {
        Bundle args = new Bundle();
        args.putString(ARGS_EMAIL, email);
        args.putString(ARGS_PASSWORD, password);
        args.putString(ARGS_USER_ID, userId);

        SignUpConfirmFragment result = new SignUpConfirmFragment();
        result.setArguments(args);
        return result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads back what create stored; when built through create all three keys are present,
        // though any value may be null.
        mInitialEmail = getArguments().getString(ARGS_EMAIL);
        mPassword = getArguments().getString(ARGS_PASSWORD);
        mUserId = getArguments().getString(ARGS_USER_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getSupportActionBar().setTitle(R.string.session_sign_up_confirm_title);

        mScrollView = view.findViewById(R.id.scroll_view);
        mEmailView = view.findViewById(R.id.session_confirm_email);
        mResendButton = view.findViewById(R.id.session_signup_resend);
        mEditEmailButton = view.findViewById(R.id.session_signup_edit);
        mProgressView = view.findViewById(R.id.session_submit_progress);

        mResendButton.setOnClickListener(v -> onResendEmailClick());
        mEditEmailButton.setOnClickListener(v -> onEditEmailClick());

        // Saved state takes priority over the arguments because mInitialEmail may have been
        // replaced by a successful email edit after the arguments were written.
        if (savedInstanceState != null) {
            mInitialEmail = savedInstanceState.getString(ARGS_EMAIL);
            mPassword = savedInstanceState.getString(ARGS_PASSWORD);
            mUserId = savedInstanceState.getString(ARGS_USER_ID);
        }

        mEmailView.setText(buildEmailSpannable(mInitialEmail));
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsUtils.sendView("/signup/activate_account");
    }

    @Override
    protected void setViewsEnabled(boolean enabled) {
        mResendButton.setEnabled(enabled);
        mEditEmailButton.setEnabled(enabled);
    }

    private SpannableStringBuilder buildEmailSpannable(String email) {
        String label = getString(R.string.session_sign_up_confirm_email, email);
        SpannableStringBuilder result = new SpannableStringBuilder(label);

        TextAppearanceSpan boldSpan = new TextAppearanceSpan(getContext(), R.style.TextAppearance_Cobalt_Body_Medium);
        int start = label.indexOf(":") + 1;
        int end = label.length();
        result.setSpan(boldSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return result;
    }

    /**
     * Requests another confirmation email for mUserId. On success it shows the snackbar and
     * restores the views; on failure showError restores them and shows a dialog. The subscription
     * joins mSubscriptions so onDestroy can cancel it, and the isUnsubscribed checks drop results
     * that arrive after that.
     */
    protected void onResendEmailClick() {
        setViewsEnabled(false);
        mProgressView.setVisibility(View.VISIBLE);

        mSubscriptions.add(mSessionManager.resendConfirmationEmail(mUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Response<Void>>() {
                    @Override
                    public void onSuccess(Response<Void> response) {
                        if (isUnsubscribed()) {
                            return;
                        }

                        showResendConfirmationEmail();
                        setViewsEnabled(true);
                        mProgressView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (isUnsubscribed()) {
                            return;
                        }

                        showError(error);
                    }
                }));
    }

    /**
     * Opens a dialog with an email field prefilled with the current address. The positive button
     * sends whatever text is in the field to submitEditEmail, with no local check, and cancel only
     * dismisses.
     */
    protected void onEditEmailClick() {
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_edit_text, null);
        TextInputLayout layout = dialogLayout.findViewById(R.id.text_input_layout);
        layout.setHint(R.string.session_password_reset_email_address);
        EditText input = dialogLayout.findViewById(android.R.id.edit);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setText(mInitialEmail);
        new MaterialAlertDialogBuilder(requireActivity())
                .setView(dialogLayout)
                .setTitle(R.string.session_sign_up_confirm_edit)
                .setPositiveButton(R.string.shared_send, (dialog, id) -> {
                    String email = input.getText().toString();
                    submitEditEmail(mUserId, email);
                })
                .setNegativeButton(R.string.shared_cancel, null)
                .show();
    }

    /**
     * Asks the session manager to change the account's email. Only on success are mInitialEmail
     * and the label updated, so a failed request leaves both the displayed address and the saved
     * one unchanged.
     */
    private void submitEditEmail(String userId, final String email) {
        setViewsEnabled(false);
        mProgressView.setVisibility(View.VISIBLE);

        mSubscriptions.add(mSessionManager.editEmail(userId, email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Response<Void>>() {
                    @Override
                    public void onSuccess(Response<Void> response) {
                        if (isUnsubscribed()) {
                            return;
                        }

                        showResendConfirmationEmail();
                        setViewsEnabled(true);
                        mProgressView.setVisibility(View.INVISIBLE);
                        mInitialEmail = email;
                        mEmailView.setText(buildEmailSpannable(email));
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (isUnsubscribed()) {
                            return;
                        }

                        showError(error);
                    }
                }));
    }

    /**
     * Shared failure path for every request here: it logs the throwable, re-enables the buttons,
     * and hides the progress bar. It then shows the message ErrorMessageUtils derives from the
     * error as the title of an OK-only dialog.
     */
    protected void showError(Throwable error) {
        Timber.e(error);
        setViewsEnabled(true);
        mProgressView.setVisibility(View.INVISIBLE);

        String errorMessage = ErrorMessageUtils.getErrorMessage(getActivity(), error);

        new MaterialAlertDialogBuilder(requireActivity())
                .setTitle(errorMessage)
                .setPositiveButton(R.string.shared_ok, null)
                .show();
    }

    /**
     * The duration of 4000 milliseconds set below overrides the LENGTH_SHORT given to make, so the
     * success message stays for four seconds.
     */
    private void showResendConfirmationEmail() {
        Snackbar.make(mScrollView, R.string.session_sign_up_resend_success, Snackbar.LENGTH_SHORT)
                .setAction(R.string.rate_alert_ok, null)
                .setDuration(4000)
                .show();
    }

    @Override
    public void onDestroy() {
        // Cancels every pending request so that any late callbacks see isUnsubscribed and do
        // nothing.
        mSubscriptions.unsubscribe();
        super.onDestroy();
    }

    /**
     * With a stored password it logs in with the current email and password, and on success sets
     * RESULT_OK on the activity and finishes it. Without a password it starts Facebook sign-in
     * when the provider is "facebook", and otherwise asks the hosting SignUpActivity to switch to
     * login. The password is null when create received null.
     */
    public void loginAfterEmailConfirmation(@Nullable String oAuthProvider) {
        if (mPassword != null) {
            setViewsEnabled(false);
            mProgressView.setVisibility(View.VISIBLE);

            mSubscriptions.add(mSessionManager.logIn(getActivity(), mInitialEmail, mPassword)
                    .subscribe(new SingleSubscriber<Session>() {

                        @Override
                        public void onSuccess(Session session) {
                            if (isUnsubscribed()) {
                                return;
                            }

                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }

                        @Override
                        public void onError(Throwable error) {
                            if (isUnsubscribed()) {
                                return;
                            }

                            showError(error);
                        }
                    }));
        } else if ("facebook".equals(oAuthProvider)) {
            facebookSignIn(true);
        } else {
            ((SignUpActivity) getActivity()).switchToLogin(null);
        }
    }

    /**
     * Stores the current values under the argument keys that onViewCreated reads back, including
     * any email changed through the edit dialog.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARGS_EMAIL, mInitialEmail);
        outState.putString(ARGS_PASSWORD, mPassword);
        outState.putString(ARGS_USER_ID, mUserId);
    }
}
