package com.syvafen.android.activity.session;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syvafen.android.R;
import com.syvafen.android.fragment.session.LogInFragment;

/**
 * Log in with email and password, Google or Facebook (LogInFragment); the user can switch to
 * sign up from here. Finishes with RESULT_OK and the session once logged in.
 */
public class LogInActivity extends AbstractSessionActivity {

    private static final String EXTRA_ARGS = "LogInActivity.ARGS";

    /**
     * @param source where the log in was asked from; the sign-up origin if the user signs up
     *               instead
     */
    public static Intent create(Context context, String source) {
        return new Intent(context, LogInActivity.class)
                .putExtra(EXTRA_SIGNUP_FROM, source);
    }

    /**
     * Opens the form with both fields filled in (after an email sign-up).
     */
    public static Intent create(Context context, String email, String password) {
        return new Intent(context, LogInActivity.class)
                .putExtra(EXTRA_ARGS, LogInFragment.createArgs(email, password));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.session_log_in);

        // Restored with the rest of the fragment manager after recreation.
        if (savedInstanceState == null) {
            switchToLogin(getIntent().getBundleExtra(EXTRA_ARGS));
        }
    }
}
