package com.syvafen.android.activity.session;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.syvafen.android.R;
import com.syvafen.android.activity.BaseActivity;
import com.syvafen.android.fragment.session.LogInFragment;
import com.syvafen.android.fragment.session.SignUpConfirmFragment;
import com.syvafen.android.fragment.session.SignUpEmailFragment;
import com.syvafen.android.fragment.session.SignUpFragment;
import com.syvafen.android.fragment.session.SignUpOauthFragment;

/**
 * Host of the session screens (fragment.session). The fragments move between log in, sign up,
 * email sign-up, OAuth sign-up and the confirmation step through these calls; every step stays in
 * this activity, so the result a fragment sets (RESULT_OK with the session) reaches whoever
 * started it. Log in and sign up replace each other; the later steps go on the back stack.
 */
public abstract class AbstractSessionActivity extends BaseActivity {

    /**
     * Where the user started from ("account_tab", "onboarding", "new_car_form", "other"); sent as
     * the sign-up origin with an email or OAuth sign-up.
     */
    protected static final String EXTRA_SIGNUP_FROM = "AbstractSessionActivity.SIGNUP_FROM";

    protected static final String TAG_SESSION_FRAGMENT = "AbstractSessionActivity.SESSION_FRAGMENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
    }

    @Nullable
    protected String getSignUpFrom() {
        return getIntent().getStringExtra(EXTRA_SIGNUP_FROM);
    }

    /**
     * Shows the log-in form; args come from LogInFragment.createArgs (prefilled fields or a
     * provider) or are null.
     */
    public void switchToLogin(@Nullable Bundle args) {
        final LogInFragment fragment = new LogInFragment();
        fragment.setArguments(args);
        showRoot(fragment);
    }

    /**
     * Shows the sign-up choices (Google, Facebook, email).
     */
    public void switchToSignUp(@Nullable Bundle args) {
        final SignUpFragment fragment = new SignUpFragment();
        fragment.setArguments(args);
        showRoot(fragment);
    }

    public void signUpEmail() {
        showStep(SignUpEmailFragment.create(getSignUpFrom()));
    }

    /**
     * args come from SignUpOauthFragment.createArgs (the provider's uid, names, email, avatar).
     */
    public void signUpOauth(Bundle args) {
        showStep(SignUpOauthFragment.create(args, getSignUpFrom()));
    }

    /**
     * The account exists but its email is not confirmed yet; password is null for OAuth accounts.
     */
    public void signUpConfirm(String email, @Nullable String password, @Nullable String userId) {
        showStep(SignUpConfirmFragment.create(email, password, userId));
    }

    /**
     * Log in and sign up are roots: switching drops the steps stacked on the other.
     */
    protected void showRoot(Fragment fragment) {
        getSupportFragmentManager().popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        setFragment(fragment, TAG_SESSION_FRAGMENT);
    }

    private void showStep(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment, TAG_SESSION_FRAGMENT)
                .addToBackStack(null)
                .commit();
    }

    /**
     * The fragments start the Google and Facebook sign-in screens themselves; their results go to
     * the fragment shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
