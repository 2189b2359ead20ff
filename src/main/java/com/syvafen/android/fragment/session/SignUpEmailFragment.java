/*
 * Collects first name, last name, email, password and the consent checkboxes for an email sign-up
 * and submits them through SessionManager. onSubmitClick validates each field in order, focusing
 * only the first invalid one, and requires the privacy checkbox before calling signUp, which runs
 * the request on the IO scheduler and handles its result on the main thread. A successful reply
 * carrying a redirect passes the email, the password and the user id read from that redirect to
 * the host activity's confirmation step. Server errors tied to the email or password attribute
 * appear on that field, and other errors appear in a dialog. Pending requests are held in
 * mSubscriptions and cancelled in onDestroy.
 */
package com.syvafen.android.fragment.session;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.activity.session.AbstractSessionActivity;
import com.syvafen.android.data.model.session.Session;
import com.syvafen.android.exception.ServerException;
import com.syvafen.android.manager.SessionManager;
import com.syvafen.android.presentation.BaseFragment;
import com.syvafen.android.presentation.common.CheckBoxInfoView;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.ErrorMessageUtils;
import com.syvafen.android.util.ScrollUtils;
import com.syvafen.android.utils.SpannableUtils;
import com.syvafen.android.utils.URLUtils;
import com.raltatia.timber.Timber;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SignUpEmailFragment extends BaseFragment {
    /**
     * Source label sent with the sign-up request; it stays null when the fragment has no
     * arguments.
     */
    @Nullable
    private String mSignupFrom;
    private SessionManager mSessionManager;
    protected EditText mFirstNameEditText;
    protected EditText mLastNameEditText;
    protected EditText mEmailEditText;
    protected EditText mPasswordEditText;
    protected TextView mTermsAndConditions;
    protected CheckBoxInfoView mCheckBoxPrivacyPolicy;
    protected CheckBox mCheckBoxNewsletter;
    protected Button mSubmitButton;
    protected TextInputLayout mFirstNameLayout;
    protected TextInputLayout mLastNameLayout;
    protected TextInputLayout mEmailLayout;
    protected TextInputLayout mPasswordLayout;
    protected ProgressBar mProgressView;
    protected ScrollView mScrollView;
    protected TextView mPasswordRules;
    /**
     * Holds the requests started by signUp so onDestroy can cancel them all at once.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    /**
     * Stores the source label in the arguments so onCreate can read it back after the framework
     * recreates the fragment.
     */
    public static SignUpEmailFragment create(String signupFrom) {
        Bundle args = new Bundle();
        args.putString("SignUpEmailFragment.SIGNUP_FROM", signupFrom);

        SignUpEmailFragment result = new SignUpEmailFragment();
        result.setArguments(args);
        return result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSessionManager = SessionManager.getInstance();
        if (getArguments() != null) {
            mSignupFrom = getArguments().getString("SignUpEmailFragment.SIGNUP_FROM");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up_email, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getSupportActionBar().setTitle(R.string.session_sign_up_title_email);

        mProgressView = view.findViewById(R.id.session_submit_progress);
        mScrollView = view.findViewById(R.id.scroll_view);
        mLastNameEditText = view.findViewById(R.id.session_lastName);
        mLastNameLayout = view.findViewById(R.id.session_lastName_layout);
        mFirstNameEditText = view.findViewById(R.id.session_firstName);
        mFirstNameLayout = view.findViewById(R.id.session_firstName_layout);
        mEmailEditText = view.findViewById(R.id.session_email);
        mEmailLayout = view.findViewById(R.id.session_email_layout);
        mPasswordEditText = view.findViewById(R.id.session_password);
        mPasswordRules = view.findViewById(R.id.session_password_rules);
        mPasswordLayout = view.findViewById(R.id.session_password_layout);
        mTermsAndConditions = view.findViewById(R.id.session_info);
        mSubmitButton = view.findViewById(R.id.session_submit);
        mCheckBoxPrivacyPolicy = view.findViewById(R.id.session_checkbox_privacy_policy);
        mCheckBoxNewsletter = view.findViewById(R.id.session_checkbox_newsletter);

        mSubmitButton.setOnClickListener(v -> onSubmitClick());
        // Set terms and conditions text
        buildTermsAndConditionsSpannable();
        bindPrivacyPolicyUrl();
        // When the password field gains focus and shows no error, this reveals the rules and
        // scrolls so the field sits spacing_200 pixels below the top. The scroll is posted so it
        // runs after the current event is handled.
        mPasswordEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && !mPasswordLayout.isErrorEnabled()) {
                mPasswordRules.setVisibility(View.VISIBLE);
                int spacing = requireContext().getResources().getDimensionPixelSize(R.dimen.spacing_200);
                mScrollView.post(() -> mScrollView.scrollTo(0, mPasswordLayout.getTop() - spacing));
            }
        });
        // Reparses the rules text from the layout as HTML so its markup renders as formatting.
        mPasswordRules.setText(HtmlCompat.fromHtml(mPasswordRules.getText().toString(), HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsUtils.sendView("/signup/mail/form");
    }

    /**
     * The LinkMovementMethod is what makes the links in the spannable terms text respond to taps.
     */
    public void buildTermsAndConditionsSpannable() {
        mTermsAndConditions.setText(SpannableUtils.buildTermsOfService(R.string.session_sign_up_agree_terms_email, requireContext()),
            TextView.BufferType.SPANNABLE);

        mTermsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The URL is resolved once when binding. Tapping the privacy checkbox's info then records an
     * analytics view and opens that URL in an external browser.
     */
    public void bindPrivacyPolicyUrl() {
        final String privacyPolicyUrl = URLUtils.getGetaroundUrl(requireContext(), R.string.path_privacy);
        mCheckBoxPrivacyPolicy.setOnInfoClick(() -> {
            AnalyticsUtils.sendView("/signup/privacy");
            URLUtils.openUrlInExternalBrowser(requireContext(), privacyPolicyUrl);
        });
    }

    @SuppressWarnings("Duplicates")
    protected void onSubmitClick() {
        String firstName = mFirstNameEditText.getText().toString();
        boolean hasError = setError(mFirstNameLayout, TextUtils.isEmpty(firstName), R.string.error_empty_field, true);

        String lastName = mLastNameEditText.getText().toString();
        hasError |= setError(mLastNameLayout, TextUtils.isEmpty(lastName), R.string.error_empty_field, !hasError);

        String email = mEmailEditText.getText().toString();
        hasError |= setError(mEmailLayout, TextUtils.isEmpty(email), R.string.error_empty_field, !hasError);

        String password = mPasswordEditText.getText().toString();
        hasError |= setError(mPasswordLayout, TextUtils.isEmpty(password), R.string.error_empty_field, !hasError);
        // The rules stay hidden while the password error shows; the focus listener does not bring
        // them back while the error remains enabled.
        if (TextUtils.isEmpty(password)) {
            mPasswordRules.setVisibility(View.GONE);
        }

        hasError |= privacyPolicyHasError(mCheckBoxPrivacyPolicy.isChecked(), hasError);

        if (!hasError) {
            signUp(lastName, firstName, email, password, mCheckBoxPrivacyPolicy.isChecked(), mCheckBoxNewsletter.isChecked());
        }
    }

    /**
     * Returns true and shows a dialog only when the box is unchecked and no field error was found.
     * When fields already failed it returns false, so only the field errors appear, while hasError
     * stays true from them.
     */
    private boolean privacyPolicyHasError(boolean privacyPolicyIsChecked, boolean hasError) {
        if (!privacyPolicyIsChecked && !hasError) {
            sendAnalyticsViewWithError(getString(R.string.session_error_privacy));
            new MaterialAlertDialogBuilder(requireActivity())
                .setMessage(R.string.session_error_privacy)
                .setPositiveButton(R.string.shared_ok, null)
                .show();
            return true;
        }
        return false;
    }

    /**
     * Disables the form and shows progress while the request is pending. Success with a redirect
     * extracts user_id from it and moves on to confirmation. Success without a redirect only
     * restores the form, with no message. Errors go to onSignUpError.
     */
    private void signUp(String lastName, String firstName, final String email, final String password, boolean acceptPrivacy, boolean acceptNotification) {
        setViewsEnabled(false);
        setLoginProgressVisible(true);

        mSubscriptions.add(mSessionManager.signUp(lastName, firstName, email, password, acceptPrivacy, acceptNotification, mSignupFrom)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SingleSubscriber<Session>() {
                @Override
                public void onSuccess(Session session) {
                    if (isUnsubscribed()) {
                        return;
                    }
                    if (session.getRedirectTo() != null) {
                        String userId = SessionManager.getParam(session.getRedirectTo(), "user_id");
                        onSignUpSuccess(email, password, userId);
                    } else {
                        setViewsEnabled(true);
                        setLoginProgressVisible(false);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (isUnsubscribed()) {
                        return;
                    }
                    onSignUpError(error);
                }
            }));
    }

    /**
     * Removing the movement method while disabled stops the terms links from being followed during
     * a request.
     */
    protected void setViewsEnabled(boolean enabled) {
        mLastNameEditText.setEnabled(enabled);
        mFirstNameEditText.setEnabled(enabled);
        mEmailEditText.setEnabled(enabled);
        mPasswordEditText.setEnabled(enabled);
        mSubmitButton.setEnabled(enabled);
        mTermsAndConditions.setMovementMethod(enabled ? LinkMovementMethod.getInstance() : null);
    }

    @Override
    public void onDestroy() {
        mSubscriptions.unsubscribe();
        super.onDestroy();
    }

    /**
     * Records an analytics view for the sign-up error page, with the message as its label.
     */
    private void sendAnalyticsViewWithError(String errorMessage) {
        Map<String, Object> params = new HashMap<>();
        params.put("label", errorMessage);
        AnalyticsUtils.sendViewWithValues("/signup/error", params);
    }

    /**
     * Sets error message and focuses on view if specified.
     *
     * @param error the error message String resource ID
     */
    protected boolean setError(TextInputLayout field, boolean hasError, int error, boolean focusView) {
        // A flagged field gets the message, optional focus and an analytics error view. Otherwise
        // its error is cleared and disabled, so a field corrected since the last submit stops
        // showing it, and for the password the focus listener can show the rules again.
        if (hasError) {
            setError(field, error, focusView);
            sendAnalyticsViewWithError(getString(error));
            return true;
        }
        field.setError(null);
        field.setErrorEnabled(false);
        return false;
    }

    /**
     * Sets error message and focuses on view if specified.
     *
     * @param error the error message String resource ID
     */
    protected void setError(TextInputLayout field, int error, boolean focusView) {
        String errorInString = getString(error);
        setError(field, errorInString, focusView);
    }

    /**
     * Sets error message and focuses on view if specified.
     *
     * @param error the error message
     */
    protected void setError(TextInputLayout field, String error, boolean focusView) {
        field.setError(error);

        // Focus view
        if (focusView) {
            field.requestFocus();

            // Scroll view
            ScrollUtils.requestScrollTo(mScrollView, field, true);
        }
    }

    /**
     * Records the pending-confirmation view with the user id taken from the redirect. It then asks
     * the host activity to show the confirmation step with the same email and password.
     */
    private void onSignUpSuccess(String email, String password, String userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("guessed_user_id", userId);
        AnalyticsUtils.sendViewWithValues("/signup/mail/pending", params);

        ((AbstractSessionActivity) getActivity()).signUpConfirm(email, password, userId);
    }

    private void onSignUpError(Throwable error) {
        onError(error);
    }

    /**
     * Restores the form, then routes the message. A ServerException naming the email or password
     * attribute puts the message on that field with focus, hiding the password rules in the
     * password case. A ServerException with any other attribute only restores the form. Any other
     * error shows an OK dialog.
     */
    protected void onError(Throwable error) {
        Timber.e(error);
        setViewsEnabled(true);
        setLoginProgressVisible(false);

        String errorMessage = ErrorMessageUtils.getErrorMessage(getActivity(), error);

        if (error instanceof ServerException) {
            ServerException exception = (ServerException) error;
            if ("email".equals(exception.getAttribute())) {
                setError(mEmailLayout, errorMessage, true);
            } else if ("password".equals(exception.getAttribute())) {
                setError(mPasswordLayout, errorMessage, true);
                mPasswordRules.setVisibility(View.GONE);
            }
        } else {
            new MaterialAlertDialogBuilder(requireActivity())
                .setTitle(errorMessage)
                .setPositiveButton(R.string.shared_ok, null)
                .show();
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden bar takes no space in the layout.
     */
    protected void setLoginProgressVisible(boolean visible) {
        mProgressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
