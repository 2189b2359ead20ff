/*
 * Shows a sign-up form prefilled from a Google or Facebook profile and submits it to create an
 * account. Arguments built by createArgs and wrapped by create are read in onCreate and
 * onViewCreated. onSubmitClick validates the fields and the privacy checkbox, then signUp calls
 * SessionManager on an IO thread and handles the Session on the main thread. A returned user id
 * finishes the activity, a Facebook redirect hands off to the activity's signUpConfirm, and
 * failures re-enable the form. Pending requests are held in mSubscriptions, which onDestroy
 * unsubscribes.
 */
package com.syvafen.android.fragment.session;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.activity.session.AbstractSessionActivity;
import com.syvafen.android.data.model.session.Session;
import com.syvafen.android.manager.SessionManager;
import com.syvafen.android.presentation.BaseFragment;
import com.syvafen.android.presentation.common.CheckBoxInfoView;
import com.syvafen.android.presentation.session.FacebookUSImportActivity;
import com.syvafen.android.transformation.MaskTransform;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.ErrorMessageUtils;
import com.syvafen.android.util.ScrollUtils;
import com.syvafen.android.utils.AdjustUtils;
import com.syvafen.android.utils.SpannableUtils;
import com.syvafen.android.utils.URLUtils;
import com.facebook.login.LoginManager;
import com.raltatia.cobalt.model.FlashItem;
import com.raltatia.cobalt.presentation.view.FlashView;
import com.raltatia.timber.Timber;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SignUpOauthFragment extends BaseFragment {

    /**
     * Keys under which createArgs and create store the fragment arguments; onCreate and
     * onViewCreated read them back by the same keys.
     */
    private static final String ARG_PROVIDER_NAME = "SignUpOauthFragment.PROVIDER_NAME";
    private static final String ARG_UID = "SignUpOauthFragment.UID";
    private static final String ARG_AVATAR_URL = "SignUpOauthFragment.AVATAR_URL";
    private static final String ARG_FIRST_NAME = "SignUpOauthFragment.FIRST_NAME";
    private static final String ARG_LAST_NAME = "SignUpOauthFragment.LAST_NAME";
    private static final String ARG_EMAIL = "SignUpOauthFragment.EMAIL";
    private static final String ARG_SIGNUP_FROM = "SignUpOauthFragment.SIGNUP_FROM";
    private static final String ARG_FROM_US_IMPORT_ERROR = "SignUpOauthFragment.FROM_US_IMPORT_ERROR";

    protected ScrollView mScrollView;
    protected ImageView mAvatar;
    protected TextView mEmailTitle;
    protected TextView mFirstName;
    protected TextInputLayout mFirstNameLayout;
    protected TextView mLastName;
    protected TextInputLayout mLastNameLayout;
    protected TextView mEmail;
    protected TextInputLayout mEmailLayout;
    protected TextView mTermsAndConditions;

    protected CheckBoxInfoView mCheckBoxPrivacyPolicy;
    protected CheckBox mCheckBoxNewsletter;

    protected TextView mSubmitButton;
    protected View mProgressView;

    private String mProvider;
    private String mUID;
    /**
     * Email as received in the arguments; it fills the email field and is sent to signUp alongside
     * the field's current, possibly edited, value.
     */
    private String mInitialEmail;
    /**
     * Holds the sign-up request subscriptions so onDestroy can cancel any still pending.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    private String mSignupFrom;

    /**
     * Copies every entry of the given bundle, normally one from createArgs, and adds the signup
     * origin, so all values come from a single argument bundle.
     */
    public static SignUpOauthFragment create(Bundle bundle, String signupFrom) {
        Bundle args = new Bundle();
        args.putAll(bundle);
        args.putString(SignUpOauthFragment.ARG_SIGNUP_FROM, signupFrom);
        SignUpOauthFragment fragment = new SignUpOauthFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the profile part of the arguments; pass the result to create. The import-error flag
     * is stored as a primitive boolean and read back with a false default.
     */
    public static Bundle createArgs(String uid,
                                    String avatarUrl,
                                    String firstName,
                                    String lastName,
                                    String email,
                                    String providerName,
                                    Boolean fromUsImportError) {
        Bundle args = new Bundle();
        args.putString(ARG_UID, uid);
        args.putString(ARG_AVATAR_URL, avatarUrl);
        args.putString(ARG_FIRST_NAME, firstName);
        args.putString(ARG_LAST_NAME, lastName);
        args.putString(ARG_EMAIL, email);
        args.putString(ARG_PROVIDER_NAME, providerName);
        args.putBoolean(ARG_FROM_US_IMPORT_ERROR, fromUsImportError);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the provider, uid, email and origin stay null.
        if (getArguments() != null) {
            mProvider = getArguments().getString(ARG_PROVIDER_NAME);
            mUID = getArguments().getString(ARG_UID);
            mInitialEmail = getArguments().getString(ARG_EMAIL);
            mSignupFrom = getArguments().getString(ARG_SIGNUP_FROM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_oauth_registration, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getSupportActionBar().setTitle(R.string.session_account_title);

        mScrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        mSubmitButton = (TextView) view.findViewById(R.id.session_submit);
        mProgressView = view.findViewById(R.id.session_submit_progress);

        mAvatar = (ImageView) view.findViewById(R.id.profile_avatar);
        mFirstName = (TextView) view.findViewById(R.id.profile_firstName);
        mFirstNameLayout = (TextInputLayout) view.findViewById(R.id.profile_firstName_wrapper);
        mLastName = (TextView) view.findViewById(R.id.profile_lastName);
        mLastNameLayout = (TextInputLayout) view.findViewById(R.id.profile_lastName_wrapper);
        mEmail = (TextView) view.findViewById(R.id.profile_email);
        mEmailLayout = (TextInputLayout) view.findViewById(R.id.profile_email_wrapper);
        mEmailTitle = (TextView) view.findViewById(R.id.session_email_title);
        mTermsAndConditions = (TextView) view.findViewById(R.id.session_info);
        mCheckBoxPrivacyPolicy = (CheckBoxInfoView) view.findViewById(R.id.session_checkbox_privacy_policy);
        mCheckBoxNewsletter = (CheckBox) view.findViewById(R.id.session_checkbox_newsletter);

        mSubmitButton.setOnClickListener(v -> onSubmitClick());

        // These values only fill views, so they are read here instead of being kept in fields;
        // unlike onCreate, this code assumes arguments are set.
        String avatarUrl = getArguments().getString(ARG_AVATAR_URL);
        String firstName = getArguments().getString(ARG_FIRST_NAME);
        String lastName = getArguments().getString(ARG_LAST_NAME);
        Boolean importError = getArguments().getBoolean(ARG_FROM_US_IMPORT_ERROR, false);

        mFirstName.setText(firstName);
        mLastName.setText(lastName);
        mEmail.setText(mInitialEmail);
        // Picasso loads the avatar asynchronously and masks it to the circle drawable; the
        // placeholder shows while loading and also when loading fails.
        Picasso.get()
                .load(avatarUrl)
                .transform(new MaskTransform(getActivity(), R.drawable.circle_image_mask))
                .placeholder(R.drawable.placeholder_user).error(R.drawable.placeholder_user)
                .into(mAvatar);

        // && binds tighter than ||, so the email section is hidden for every Google sign-up, and
        // for Facebook only when the default locale's country is US. The hidden field still holds
        // the initial email, so validation and signUp still see it.
        if ("google".equals(mProvider) || "facebook".equals(mProvider) && isCountryUS()) {
            hideEmail();
        }

        sendTrackingEvent();
        buildTermsAndConditionsSpannable();
        bindPrivacyPolicyUrl();
        // When the arguments carry the import-error flag, an error flash is shown over the form
        // once the view exists.
        if (importError) {
            new FlashView(requireContext()).showFlash(getString(R.string.session_sign_up_import_user_fail), FlashItem.Status.ERROR);
        }
    }

    private void sendTrackingEvent() {
        // Uses contains, so any provider name containing "google" or "facebook" is tracked; other
        // providers send no view.
        if (mProvider.contains("google")) {
            AnalyticsUtils.sendView("/signup/google/pending");
        } else if (mProvider.contains("facebook")) {
            AnalyticsUtils.sendView("/signup/facebook/pending");
        }
    }

    private boolean isCountryUS() {
        // Compares only the country of the default locale with "US", ignoring language: en_US and
        // es_US both count as US.
        return Locale.getDefault().getCountry().equals(Locale.US.getCountry());
    }

    /**
     * LinkMovementMethod is what makes the link spans in the terms text clickable; setViewsEnabled
     * removes and restores it.
     */
    public void buildTermsAndConditionsSpannable() {
        mTermsAndConditions.setText(
                SpannableUtils.buildTermsOfService(R.string.session_sign_up_agree_terms_oauth, requireContext()),
                TextView.BufferType.SPANNABLE
        );

        mTermsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void bindPrivacyPolicyUrl() {
        // The URL is resolved once here and captured by the info-click listener.
        String privacyUrl = URLUtils.getGetaroundUrl(requireContext(), R.string.path_privacy);

        mCheckBoxPrivacyPolicy.setOnInfoClick(() -> {
            AnalyticsUtils.sendView("/signup/privacy");
            URLUtils.openUrlInExternalBrowser(requireContext(), privacyUrl);
        });
    }

    /**
     * Shows an error on every empty field but moves focus only to the first. Example: first name
     * filled, last name and email empty. The first call clears its error and returns false; last
     * name gets an error with requestFocus true and is scrolled into view; email gets an error
     * without focus; the privacy check is skipped because hasError is true; signUp is not called.
     */
    protected void onSubmitClick() {
        boolean hasError = false;
        final String firstName = mFirstName.getText().toString();
        hasError = setError(mFirstNameLayout, TextUtils.isEmpty(firstName), R.string.error_empty_field, true);

        final String lastName = mLastName.getText().toString();
        // The non-short-circuit | makes setError run for every field, so stale errors are cleared
        // and each empty field is marked and reported to analytics.
        hasError = setError(mLastNameLayout, TextUtils.isEmpty(lastName), R.string.error_empty_field, !hasError) | hasError;

        final String email = mEmail.getText().toString();
        hasError = setError(mEmailLayout, TextUtils.isEmpty(email), R.string.error_empty_field, !hasError) | hasError;

        // Passing hasError keeps the privacy dialog from appearing over field errors; it only
        // shows when all fields are filled.
        hasError = hasError | hasPrivacyPolicyError(mCheckBoxPrivacyPolicy.isChecked(), hasError);

        // Attempts the sign up only if no field has an error
        if (!hasError) {
            // Sends both the initial email and the current field value; when the email section is
            // hidden and untouched they are equal.
            signUp(mUID, firstName, lastName, mInitialEmail, email, mProvider, mCheckBoxPrivacyPolicy.isChecked(), mCheckBoxNewsletter.isChecked());
        }
    }

    /**
     * Returns true only when the box is unchecked and no field error exists, after showing a
     * dialog. An unchecked box alongside field errors returns false, and the submit is still
     * blocked by the existing hasError.
     */
    private boolean hasPrivacyPolicyError(boolean checked, boolean hasError) {
        if (!checked && !hasError) {
            new MaterialAlertDialogBuilder(requireActivity())
                    .setMessage(R.string.session_error_privacy)
                    .setPositiveButton(R.string.shared_ok, null)
                    .show();
            return true;
        }
        return false;
    }

    private void signUp(String uid,
                        String firstName,
                        final String lastName,
                        String initialEmail,
                        String email,
                        final String provider,
                        boolean privacyPolicyAccepted,
                        boolean newsletterAccepted) {
        Timber.d("signUp '%s' '%s' '%s' '%s'", lastName, firstName, email, provider);

        // Disables GUI
        setViewsEnabled(false);
        // The form stays disabled until onSignUpSuccess or one of the onSignUpError methods
        // re-enables it.
        setLoginProgressVisible(true);

        // Attempts the sign up through the SessionManager
        SessionManager manager = SessionManager.getInstance();
        // subscribeOn runs the request on the IO scheduler and observeOn delivers the result on
        // the main thread, so the callbacks can touch views. Note the last name is passed before
        // the first name here.
        mSubscriptions.add(manager.signUp(getActivity(), uid, lastName, firstName, initialEmail, email, provider,
                privacyPolicyAccepted, newsletterAccepted, mSignupFrom)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Session>() {
                    @Override public void onSuccess(final Session session) {
                        // Drops a result delivered after this subscriber was unsubscribed.
                        if (isUnsubscribed()) {
                            return;
                        }
                        // Checks if user id is present
                        if (session.getUserId() != null) {
                            onSignUpSuccess(false, null);
                        } else {
                            // Facebook redirect: continues with the user id taken from the redirect
                            if ("facebook".equals(provider) && session.getRedirectTo() != null) {
                                // Reads the user_id parameter from the redirect target;
                                // onSignUpSuccess gets it with the email-change flag set, leading
                                // to signUpConfirm.
                                final String userId = SessionManager.getParam(session.getRedirectTo(), "user_id");
                                onSignUpSuccess(true, userId);
                            } else {
                                // A session with neither a user id nor a usable Facebook redirect
                                // only re-enables the form; no dialog is shown.
                                onSignUpError();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        onSignUpError(error);
                    }
                }));
    }

    /**
     * With facebookMailError true, logs out of the Facebook SDK and asks the host to confirm the
     * sign-up with the entered email and the redirect's user id; otherwise tracks the confirmation
     * and closes the activity. The cast requires the host activity to be an
     * AbstractSessionActivity.
     */
    private void onSignUpSuccess(boolean facebookMailError, final String userId) {

        Timber.d("onSignUpSuccess");

        // Re-enables GUI
        setViewsEnabled(true);
        setLoginProgressVisible(false);

        if (facebookMailError) {
            // Email change for facebook
            AnalyticsUtils.sendView("/signup/facebook/mail_change");
            LoginManager.getInstance().logOut();
            final AbstractSessionActivity activity = (AbstractSessionActivity) getActivity();
            activity.signUpConfirm(mEmail.getText().toString(), null, userId);
        } else {
            // Tracks sign up with google or facebook
            if ("facebook".equals(mProvider)) {
                AnalyticsUtils.sendView("/signup/facebook/confirm");
            } else {
                AnalyticsUtils.sendView("/signup/google/confirm");
            }
            AdjustUtils.sendEvent(AdjustUtils.Event.SIGNUP_CONFIRM);

            // US Facebook sign-ups also start the import screen before the current activity
            // finishes.
            if (isCountryUS() && "facebook".equals(mProvider)) {
                startActivity(new Intent(requireContext(), FacebookUSImportActivity.class));
            }
            getActivity().finish();
        }
    }

    /**
     * The error is logged before the isAdded check, so it is recorded even when the fragment is
     * detached and no view can be updated.
     */
    protected void onSignUpError(final Throwable error) {
        Timber.e(error);

        if (!isAdded()) {
            return;
        }

        // Re-enables GUI
        setViewsEnabled(true);
        setLoginProgressVisible(false);

        // Shows the error message
        final String message = ErrorMessageUtils.getErrorMessage(getActivity(), error);

        new MaterialAlertDialogBuilder(requireActivity())
                .setTitle(message)
                .setPositiveButton(R.string.shared_ok, null)
                .show();
    }

    private void onSignUpError() {
        if (!isAdded()) {
            return;
        }
        // Re-enables GUI
        setViewsEnabled(true);
        setLoginProgressVisible(false);
    }

    /**
     * Reports a validation error under "/signup/error", using the resolved message text as the
     * label.
     */
    private void sendAnalyticsViewWithError(String error) {
        Map<String, Object> params = new HashMap<>();
        params.put("label", error);
        AnalyticsUtils.sendViewWithValues("/signup/error", params);
    }

    /**
     * Returns whether the field has an error. On true it sets the message and reports it to
     * analytics; on false it clears any earlier message on the layout.
     */
    protected boolean setError(TextInputLayout textLayout, boolean error, int errorMessage, boolean requestFocus) {
        if (error) {
            setError(textLayout, errorMessage, requestFocus);
            sendAnalyticsViewWithError(getString(errorMessage));
            return true;
        } else {
            textLayout.setError(null);
            return false;
        }
    }

    /**
     * Focus and scrolling happen only when requestFocus is true, which onSubmitClick passes for
     * the first failing field alone.
     */
    protected void setError(TextInputLayout textLayout, int errorMessage, boolean requestFocus) {
        textLayout.setError(getString(errorMessage));

        if (requestFocus) {
            textLayout.requestFocus();

            ScrollUtils.requestScrollTo(mScrollView, textLayout, true);
        }
    }

    /**
     * Removing the movement method while disabled stops the terms links from responding; enabling
     * restores it.
     */
    protected void setViewsEnabled(boolean value) {
        mSubmitButton.setEnabled(value);
        mFirstNameLayout.setEnabled(value);
        mLastNameLayout.setEnabled(value);
        mEmailLayout.setEnabled(value);
        mTermsAndConditions.setMovementMethod(value ? LinkMovementMethod.getInstance() : null);
    }

    protected void setLoginProgressVisible(final boolean visible) {
        mProgressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void hideEmail() {
        mEmailTitle.setVisibility(View.GONE);
        mEmailLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Cancels pending sign-up requests; once unsubscribed, a CompositeSubscription also
        // unsubscribes anything added to it later.
        mSubscriptions.unsubscribe();
        super.onDestroy();
    }
}
