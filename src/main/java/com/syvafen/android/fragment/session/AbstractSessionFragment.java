/*
 * Base sign-in screen for Google or Facebook, turning either provider's result into an app Session
 * through SessionManager. The Google path runs onGoogleClick, the registered launcher,
 * handleSignInResult, a Firebase sign-in with the Google id token, and then passes the Firebase id
 * token to logInWithFirebase. The Facebook path clicks the login button and passes its access
 * token to logInWithFacebook. Both paths end in logIn, which locks the views and routes the
 * session to the terms screen, OAuth sign-up, account confirmation or finishSignIn. Failures reach
 * onError, which restores the views and shows a dialog.
 */
package com.syvafen.android.fragment.session;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.activity.session.AbstractSessionActivity;
import com.syvafen.android.data.model.session.Session;
import com.syvafen.android.manager.SessionManager;
import com.syvafen.android.presentation.BaseFragment;
import com.syvafen.android.presentation.session.AcceptTermsOfServicesActivity;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.ErrorMessageUtils;
import com.syvafen.android.util.KeyboardStateListener;
import com.syvafen.android.utils.URLUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.raltatia.router.Router;
import com.raltatia.timber.Timber;
import com.google.android.gms.auth.api.identity.GetSignInIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import rx.Single;
import rx.SingleSubscriber;
import rx.subscriptions.CompositeSubscription;

public abstract class AbstractSessionFragment extends BaseFragment implements KeyboardStateListener.KeyboardStateChangedListener {


    private static final String EXTRA_SESSION = AbstractSessionFragment.class.getSimpleName() + ".SESSION";

    /**
     * Registered at construction because AndroidX requires result launchers to be registered
     * before the fragment is created. The result data goes to handleSignInResult whatever the
     * result code.
     */
    private final ActivityResultLauncher<IntentSenderRequest> mGoogleSignInLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(),
            result -> handleSignInResult(result.getData())
    );

    /**
     * Reads the session that finishSignIn puts in the result intent; a null intent gives null.
     */
    public static Session getExtraSession(Intent intent) {
        return intent == null ? null : (Session) intent.getParcelableExtra(EXTRA_SESSION);
    }
    protected ScrollView mScrollView;
    protected View mFacebookButton;
    protected LoginButton mFacebookLoginButton;
    protected View mGoogleButton;
    protected CallbackManager mFacebookCallBackManager;
    protected ProgressBar mProgressView;
    protected SessionManager mSessionManager;
    /**
     * Static, so the flag set by the last facebookSignIn call is shared by every instance. It only
     * changes which analytics view sendSignInSuccessAnalytics sends.
     */
    private static boolean isFacebookSignup;
    protected final CompositeSubscription mSubscriptions = new CompositeSubscription();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAuth = FirebaseAuth.getInstance();
        mSessionManager = SessionManager.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mScrollView = view.findViewById(R.id.scroll_view);
        mGoogleButton = view.findViewById(R.id.session_google);
        mFacebookButton = view.findViewById(R.id.session_facebook);
        mFacebookLoginButton = view.findViewById(R.id.session_facebook_loginButton);
        mProgressView = view.findViewById(R.id.session_submit_progress);
        // The Google and Facebook buttons are optional in subclass layouts, but the scroll view
        // used below must exist.
        if (mGoogleButton != null) {
            mGoogleButton.setOnClickListener(v -> onGoogleClick());
        }
        if (mFacebookButton != null) {
            mFacebookButton.setOnClickListener(v -> onFacebookClick());
            initFacebook();
        }
        mScrollView.addOnLayoutChangeListener(new KeyboardStateListener(requireActivity(), this));

        // The sign-in client is created here, so onGoogleClick and stopLogin need the view to
        // exist first. The Firebase instance of the named app replaces the default one taken in
        // onCreate.
        mGoogleSignInClient = Identity.getSignInClient(requireContext());
        mFirebaseAuth = FirebaseAuth.getInstance(FirebaseApp.getInstance("firebase_us"));
    }

    @Override
    public void onDestroy() {
        // Unlike clear, unsubscribe leaves the composite unusable, which fits the end of the
        // fragment's life; anything added later is unsubscribed at once.
        mSubscriptions.unsubscribe();
        super.onDestroy();
    }

    private void handleSignInResult(Intent data) {
        try {
            // Throws ApiException when the intent holds no usable credential. That case goes to
            // onError, which resets the views and shows a message.
            SignInCredential credential = mGoogleSignInClient.getSignInCredentialFromIntent(data);
            String idToken = credential.getGoogleIdToken();
            firebaseAuthWithGoogle(idToken);
        } catch (ApiException e) {
            Timber.e("Google sign in failed", e);
            onError(e);
        }
    }
    private void firebaseAuthWithGoogle(String idToken) {
        // Only the Google id token is passed; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        firebaseAuth(credential, "google");
    }

    private void firebaseAuth(AuthCredential credential, String provider) {
        mFirebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(requireActivity(), task -> {
                    if (task.isSuccessful()) {
                        onFirebaseAuthSuccess(provider);
                    } else {
                        // If sign in fails, display a message to the user.
                        Timber.e("firebaseAuth", task.getException());
                        onError(task.getException());
                    }
                });
    }

    private void onFirebaseAuthSuccess(String provider) {
        // getIdToken(false) reuses a cached Firebase token unless it has expired. That token, not
        // the Google one, is what logInWithFirebase sends to SessionManager.
        FirebaseUser currentUser = mFirebaseAuth.getCurrentUser();
        if (currentUser != null) {
            currentUser
                    .getIdToken(false)
                    .addOnSuccessListener(
                            requireActivity(),
                            getTokenResult -> logInWithFirebase(getTokenResult.getToken(), provider)
                    );
        } else {
            Timber.e("Firebase getCurrentUser() is null");
            showError(getString(R.string.error_default));
        }
    }

    /**
     * A failed launch is only logged. The views have not been disabled at this point, so the
     * screen stays usable.
     */
    private void launchSignIn(PendingIntent pendingIntent) {
        try {
            IntentSenderRequest intentSenderRequest = new IntentSenderRequest.Builder(pendingIntent).build();
            mGoogleSignInLauncher.launch(intentSenderRequest);
        } catch (Exception e) {
            Timber.e("Couldn't start Google Sign In: " + e.getLocalizedMessage());
        }
    }

    private void initFacebook() {
        // Create a callbackmanager to handle the login responses.
        mFacebookCallBackManager = CallbackManager.Factory.create();
        // The served Facebook SDK (5.15.3) takes only a support-library or platform Fragment here, not
        // this AndroidX one (the app's own build rewrote the SDK for AndroidX): the button starts the
        // log in from its activity.
        mFacebookLoginButton.setPermissions("email");

        // Callback registration
        mFacebookLoginButton.registerCallback(mFacebookCallBackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The access token string goes to SessionManager; the analytics sent later depend
                // on isFacebookSignup.
                String token = loginResult.getAccessToken().getToken();
                logInWithFacebook(token);
            }

            @Override
            public void onCancel() {
                Timber.w("Facebook registration canceled.");
                // A cancel clears the app session through SessionManager without showing a message
                // or changing the views.
                mSessionManager.logOut(getActivity());
            }

            @Override
            public void onError(FacebookException exception) {
                Timber.e(exception);
                mSessionManager.logOut(getActivity());
                // Messages containing this code get a help dialog instead of the general error
                // path; both cases log out of the app session first.
                if (exception.getMessage().contains("1675030")) {
                    showFacebookErrorAlert();
                } else {
                    AbstractSessionFragment.this.onError(exception);
                }
            }
        });
    }

    protected void logInWithFacebook(String token) {
        Timber.d("logInWithFacebook");
        logIn(mSessionManager.logInWithFacebook(getActivity(), token), "facebook", null);
    }

    private void showFacebookErrorAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.session_facebook_error_message).setTitle(R.string.session_log_in_facebook);
        // The positive button opens the login help page through Router; the negative one only
        // dismisses the dialog.
        builder.setPositiveButton(R.string.session_facebook_error_action,
                (dialog, id) -> Router.open(requireContext(),
                        URLUtils.getGetaroundUrl(getActivity(), R.string.path_help_login)));
        builder.setNegativeButton(R.string.shared_ok, (dialog, id) -> dialog.dismiss());

        builder.create().show();
    }

    protected void logInWithFirebase(String token, String provider) {
        Timber.d("logInWithGoogle");
        // The Firebase token is also passed on as firebaseToken, so the terms of service screen
        // can receive it.
        logIn(mSessionManager.logInWithFirebase(getActivity(), token), provider, token);
    }

    public void onGoogleClick() {
        GetSignInIntentRequest request = GetSignInIntentRequest.builder()
                .setServerClientId(getString(R.string.default_web_client_id))
                .build();
        mGoogleSignInClient.getSignInIntent(request)
                .addOnSuccessListener(this::launchSignIn)
                .addOnFailureListener(e ->
                        Timber.e("Google Sign-in failed", e)
                );
    }

    public void onFacebookClick() {
        facebookSignIn(false);
    }

    public void facebookSignIn(boolean signUp) {
        isFacebookSignup = signUp;
        // Logging out of Facebook first makes the programmatic click on the LoginButton start a
        // new login rather than a logout.
        LoginManager.getInstance().logOut();
        mFacebookLoginButton.callOnClick();
    }

    protected void logIn(Single<Session> sessionObservable, final String provider, final String firebaseToken) {
        // Views are disabled and progress is shown before subscribing. They are restored only
        // through stopLogin; the success paths leave the screen or hand off to the host activity.
        setAbstractViewsEnabled(false);
        setLoginProgressVisible(true);

        mSubscriptions.add(sessionObservable
                .subscribe(new SingleSubscriber<Session>() {
                    @Override
                    public void onSuccess(Session session) {
                        mSessionResult = session;
                        if (isUnsubscribed()) {
                            return;
                        }

                        // The checks run in order: a legacy US platform user goes to the terms
                        // screen, then a new user to OAuth sign-up, then a redirect to the
                        // activate-account link to sign-up confirmation, and any other session
                        // finishes sign-in.
                        if (session.isLegacyUSPlatformUser()) {
                            startAcceptTermsOfService(session, firebaseToken);
                        } else if (session.isNewUser()) {
                            startSignUpOauth(mSessionResult, false);
                        } else if (mSessionResult.getRedirectTo() != null && mSessionResult.getRedirectTo().contains("syvafen://registrations/activate_your_account")) {
                            // The email and user_id query parameters are read from the redirect
                            // and passed to the host activity, with null as the second argument.
                            String email = SessionManager.getParam(mSessionResult.getRedirectTo(), "email");
                            String userId = SessionManager.getParam(mSessionResult.getRedirectTo(), "user_id");
                            ((AbstractSessionActivity) getActivity()).signUpConfirm(email, null, userId);
                        } else {
                            finishSignIn(mSessionResult, provider);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Qualified to call the fragment's onError, because the subscriber has its
                        // own method of that name.
                        AbstractSessionFragment.this.onError(throwable);
                    }
                }));
    }

    private Session mSessionResult; //NOT using savedInstanceState

    /**
     * The parameter shadows the field. isAcceptTos is true only when returning from the terms
     * screen with RESULT_NEW_USER, and the host must be an AbstractSessionActivity.
     */
    private void startSignUpOauth(Session mSessionResult, boolean isAcceptTos) {
        final Bundle args = SignUpOauthFragment.createArgs(
            mSessionResult.getUid(), mSessionResult.getAvatarUrl(), mSessionResult.getFirstName(),
            mSessionResult.getLastName(), mSessionResult.getEmail(), mSessionResult.getProvider(), isAcceptTos);
        ((AbstractSessionActivity) getActivity()).signUpOauth(args);
    }

    /**
     * The session goes into the result intent under EXTRA_SESSION, which the caller reads back
     * with getExtraSession.
     */
    private void finishSignIn(Session session, String provider) {
        sendSignInSuccessAnalytics(provider);
        Activity parentActivity = requireActivity();
        Intent successIntent = new Intent();
        successIntent.putExtra(EXTRA_SESSION, session);
        parentActivity.setResult(Activity.RESULT_OK, successIntent);
        parentActivity.finish();
    }

    private void sendSignInSuccessAnalytics(String provider) {
        // For example, facebook with isFacebookSignup true sends nothing, google sends the google
        // view, null sends the mail view, and any other string sends nothing.
        if ("facebook".equals(provider) && !isFacebookSignup) {
            AnalyticsUtils.sendView("/signin/facebook/success");
        } else if ("google".equals(provider)) {
            AnalyticsUtils.sendView("/signin/google/success");
        } else if (provider == null) {
            AnalyticsUtils.sendView("/signin/mail/success");
        }
    }

    protected abstract void setViewsEnabled(boolean enabled);

    protected void setAbstractViewsEnabled(boolean enabled) {
        // The social buttons are toggled only when both exist; subclass views always go through
        // setViewsEnabled.
        if (mFacebookButton != null && mGoogleButton != null) {
            mFacebookButton.setEnabled(enabled);
            mGoogleButton.setEnabled(enabled);
        }
        setViewsEnabled(enabled);
    }

    protected void setLoginProgressVisible(boolean loginProgressvisible) {
        if (mProgressView != null) {
            mProgressView.setVisibility(loginProgressvisible ? View.VISIBLE : View.GONE);
        }
    }

    protected void onError(Throwable throwable) {
        Timber.e(throwable);
        stopLogin();
        // stopLogin runs even when the fragment is detached, but the dialog needs an attached
        // fragment and its activity.
        if (!isAdded()) {
            return;
        }
        showError(ErrorMessageUtils.getErrorMessage(getActivity(), throwable));
    }

    private void showError(String message) {
        new MaterialAlertDialogBuilder(requireActivity())
                .setMessage(message)
                .setPositiveButton(R.string.shared_ok, null)
                .show();
    }

    private void stopLogin() {
        // Signs out of the Google sign-in client on every stop, before the attachment check, so
        // this also happens for a detached fragment.
        mGoogleSignInClient.signOut();
        if (!isAdded()) {
            return;
        }
        setAbstractViewsEnabled(true);
        setLoginProgressVisible(false);
    }

    @Override
    public void onKeyboardOpen() {
        Timber.d("onKeyboardOpen");
    }

    @Override
    public void onKeyboardClose() {

    }

    /**
     * Request code for the terms of service screen, checked in onActivityResult.
     */
    private static final int REQUEST_ACCEPT_TOS = 2;
    // Result code sent back by the terms of service screen for a new user
    private static final int RESULT_NEW_USER = 1;

    private void startAcceptTermsOfService(Session session, String firebaseToken) {
        startActivityForResult(
                AcceptTermsOfServicesActivity.Companion.create(requireContext(), session, firebaseToken),
                REQUEST_ACCEPT_TOS
        );
    }

    private SignInClient mGoogleSignInClient;
    private FirebaseAuth mFirebaseAuth;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK counts only for the terms request, while RESULT_NEW_USER is accepted for any
        // request code. Every other result, including a cancel, resets the views through
        // stopLogin.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ACCEPT_TOS) {
            Session session = AcceptTermsOfServicesActivity.Companion.getSession(data);
            // Sessions confirmed by the terms screen are reported under the google analytics view.
            finishSignIn(session, "google");
        } else if (resultCode == RESULT_NEW_USER) {
            Session session = AcceptTermsOfServicesActivity.Companion.getSession(data);
            startSignUpOauth(session, true);
        } else {
            stopLogin();
        }
    }
}
