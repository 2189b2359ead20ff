package com.syvafen.android.activity.session;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syvafen.android.R;

/**
 * Sign up with Google, Facebook or email (SignUpFragment), then the confirmation step; the user
 * can switch to log in from here. Finishes with RESULT_OK once a session exists.
 */
public class SignUpActivity extends AbstractSessionActivity {

    /**
     * @param signUpFrom the sign-up origin sent with the registration ("other", "new_car_form")
     */
    public static Intent create(Context context, String signUpFrom) {
        return new Intent(context, SignUpActivity.class)
                .putExtra(EXTRA_SIGNUP_FROM, signUpFrom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.session_sign_up_title);

        if (savedInstanceState == null) {
            switchToSignUp(null);
        }
    }
}
