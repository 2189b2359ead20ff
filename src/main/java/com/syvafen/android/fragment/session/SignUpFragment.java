/*
 * Entry screen of sign-up. It extends the Google and Facebook handlers of AbstractSessionFragment
 * with analytics and offers email sign-up and a switch to login, both delegated to the host
 * activity. A returned email sign-up result starts the login activity with the returned
 * credentials and closes this one with RESULT_OK. A note is shown only when the default locale's
 * country is the US.
 */
package com.syvafen.android.fragment.session;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.activity.session.AbstractSessionActivity;
import com.syvafen.android.activity.session.LogInActivity;
import com.syvafen.android.util.AnalyticsUtils;
import com.raltatia.cobalt.presentation.view.NoteView;

import java.util.Locale;

public class SignUpFragment extends AbstractSessionFragment {
    protected Button mEmailLoginButton;
    protected Button mSwitchLogin;
    protected NoteView mNoteView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, but views are still rebuilt, so
        // onViewCreated looks them up again each time.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEmailLoginButton = view.findViewById(R.id.session_signup_email);
        mSwitchLogin = view.findViewById(R.id.session_login);
        mNoteView = view.findViewById(R.id.session_note);

        mEmailLoginButton.setOnClickListener(v -> onEmailClick());
        mSwitchLogin.setOnClickListener(v -> onLogInClick());

        getSupportActionBar().setTitle(R.string.session_sign_up_title);

        // Compares only the country part of the default locale, so any language paired with US,
        // such as en_US or es_US, shows the note.
        if (Locale.getDefault().getCountry().equals(Locale.US.getCountry())) {
            showNote();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsUtils.sendView("/signup/start");
    }

    @Override
    public void onGoogleClick() {
        super.onGoogleClick();
        AnalyticsUtils.sendView("/signup/google/select");
    }

    @Override
    public void onFacebookClick() {
        super.onFacebookClick();
        AnalyticsUtils.sendView("/signup/facebook/select");
    }

    public void onEmailClick() {
        AnalyticsUtils.sendView("/signup/mail/select");
        ((AbstractSessionActivity) getActivity()).signUpEmail();
    }

    public void onLogInClick() {
        ((AbstractSessionActivity) getActivity()).switchToLogin(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2: email sign-up
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            // The credentials from the returned intent go straight to LogInActivity; this activity
            // then reports RESULT_OK and finishes.
            String email = data.getStringExtra("SignUpFragment.EMAIL");
            String password = data.getStringExtra("SignUpFragment.PASSWORD");

            startActivity(LogInActivity.create(getActivity(), email, password));
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Only these two buttons are toggled here.
     */
    @Override
    protected void setViewsEnabled(boolean enabled) {
        mEmailLoginButton.setEnabled(enabled);
        mSwitchLogin.setEnabled(enabled);
    }

    @Override
    protected void setLoginProgressVisible(boolean visible) {
        super.setLoginProgressVisible(visible);
    }

    private void showNote() {
        mNoteView.setVisibility(View.VISIBLE);
    }
}
