/*
 * More tab that shows either a signed-in profile header with its menu or sign-in and sign-up
 * entries. It routes menu taps to profile, payments, help, referral, about, rating and logout. It
 * listens to SessionManager so the header rebinds on login and logout, and rebinds again on every
 * resume. A GoogleApiClient stays connected between onStart and onStop so logout can also sign out
 * of Google Sign-In. The session listener is tied to the view: added after views are bound in
 * onViewCreated and removed in onDestroyView.
 */
package com.syvafen.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syvafen.android.R;
import com.syvafen.android.activity.AboutActivity;
import com.syvafen.android.activity.OneTimeTokenActivity;
import com.syvafen.android.activity.referral.ReferralActivity;
import com.syvafen.android.activity.session.LogInActivity;
import com.syvafen.android.activity.session.ProfileShowActivity;
import com.syvafen.android.activity.session.SignUpActivity;
import com.syvafen.android.data.model.User;
import com.syvafen.android.data.repository.SearchRepository;
import com.syvafen.android.manager.SessionManager;
import com.syvafen.android.presentation.common.TwoLinesTextView;
import com.syvafen.android.presentation.payment.PaymentMethodsActivity;
import com.syvafen.android.presentation.rate.RateThisApp;
import com.syvafen.android.presentation.support.CustomerSupportActivity;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.URLUtils;
import com.syvafen.android.view.ProfileAvatarView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Locale;

public class MoreFragment extends BaseFragment implements SessionManager.SessionListener {

    /**
     * Appending hashCode lets log lines from different instances be told apart.
     */
    private final String TAG = "MoreFragment" + hashCode();

    /**
     * Built in onCreate with the Google Sign-In API; in this fragment it is only used to sign out
     * during logout.
     */
    protected GoogleApiClient mGoogleApiClient;

    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;
    @BindView(R.id.text_view_profile)
    protected TwoLinesTextView mProfileView;
    @BindView(R.id.logout)
    protected TextView mLogoutView;
    @BindView(R.id.image_profile)
    protected ProfileAvatarView mProfileAvatarView;
    @BindView(R.id.payments_methods)
    protected View mPaymentMethods;
    @BindView(R.id.rate)
    protected TextView mRateView;

    @BindView(R.id.view_profile_logged_in)
    protected View mProfileLoggedInView;

    @BindView(R.id.group_profile_logged_in)
    protected View mProfileLoggedInMenuView;

    @BindView(R.id.view_profile_logged_out)
    protected View mProfileLoggedOutView;

    private SessionManager mSessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSessionManager = SessionManager.getInstance();
        // Requests a server auth code for the default web client id plus the email, matching what
        // the client is built with below.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleApiClient = new
                GoogleApiClient.Builder(getActivity())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Registered only after ButterKnife.bind, because the session callbacks rebind the bound
        // views.
        mSessionManager.registerListener(this, false);
        mToolbar.setTitle(R.string.title_more);
        mRateView.setText(getString(
                R.string.link_share_rate,
                getString(R.string.app_name_pascal_case)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on every resume picks up session changes that happened while the fragment was
        // paused.
        bindProfile();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The screen view is sent only when the fragment becomes visible to the user, not on every
        // visibility change.
        if (isVisibleToUser) {
            AnalyticsUtils.sendView("/more");
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super stops callbacks from reaching views that are being torn down.
        mSessionManager.unregisterListener(this);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    private void bindProfile() {
        // A null cached user falls back to the logged-out layout even while the session reports
        // logged in, so user is never dereferenced as null.
        if (mSessionManager.isLoggedIn() && mSessionManager.getUser() != null) {
            bindProfileLoggedIn(mSessionManager.getUser());
        } else {
            bindProfileLoggedOut();
        }
    }

    private void bindProfileLoggedIn(User user) {
        mProfileView.setTitle(user.getFullName());
        mProfileView.setSubtitle(user.email);
        mProfileAvatarView.setUser(user);
        mProfileLoggedInView.setVisibility(View.VISIBLE);
        mProfileLoggedInMenuView.setVisibility(View.VISIBLE);
        mProfileLoggedOutView.setVisibility(View.GONE);
        mLogoutView.setVisibility(View.VISIBLE);
        mRateView.setVisibility(View.VISIBLE);
        // The payment methods entry is hidden when the device language is German ("de") and shown
        // otherwise.
        mPaymentMethods.setVisibility(!"de".equals(Locale.getDefault().getLanguage()) ? View.VISIBLE : View.GONE);
    }

    private void bindProfileLoggedOut() {
        mProfileLoggedInView.setVisibility(View.GONE);
        mProfileLoggedInMenuView.setVisibility(View.GONE);
        mProfileLoggedOutView.setVisibility(View.VISIBLE);
        mLogoutView.setVisibility(View.GONE);
        mRateView.setVisibility(View.GONE);
    }

    @OnClick({R.id.view_profile, R.id.sign_in, R.id.sign_up, R.id.payments, R.id.payments_methods, R.id.help, R.id.rate, R.id.referral, R.id.about, R.id.logout})
    public void onItemSelected(View view) {
        // Cases that build an intent break to the shared start below, while cases with their own
        // handler return. The rate case breaks with intent still null, so nothing else starts.
        Intent intent = null;

        switch (view.getId()) {
            case R.id.view_profile:
                intent = new Intent(getActivity(), ProfileShowActivity.class);
                break;
            case R.id.sign_in:
                intent = new Intent(getActivity(), LogInActivity.class);
                break;
            case R.id.sign_up:
                intent = new Intent(getActivity(), SignUpActivity.class);
                break;
            case R.id.about:
                intent = new Intent(getActivity(), AboutActivity.class);
                break;
            case R.id.referral:
                intent = ReferralActivity.create(getActivity());
                break;
            case R.id.rate:
                AnalyticsUtils.sendView("/share/rate");
                RateThisApp rateThisApp = new RateThisApp(requireActivity());
                rateThisApp.rateApp();
                break;
            case R.id.payments:
                onPaymentsMenuClick();
                return;
            case R.id.payments_methods:
                onPaymentsMethodsClick();
                return;
            case R.id.help:
                onHelpMenuClick();
                return;
            case R.id.logout:
                requestLogout();
                return;
        }

        if (intent != null) {
            try {
                startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    private void onPaymentsMenuClick() {
        AnalyticsUtils.sendView("/dashboard/payments");
        // Payments is a web page built from a string resource and opened through
        // OneTimeTokenActivity with the payments title.
        String url = URLUtils.getSyvafenUrl(getActivity(), R.string.more_payments_url);
        startActivity(OneTimeTokenActivity.openUrlWithTott(getActivity(), url, 1, R.string.title_activity_payments));
    }

    private void onPaymentsMethodsClick() {
        startActivity(PaymentMethodsActivity.Companion.createFromMoreMenu(requireContext()));
    }

    private void onHelpMenuClick() {
        AnalyticsUtils.sendView("/help");
        // Signed-in users get the in-app support screen; everyone else gets the help web page in a
        // Custom Tab.
        if (SessionManager.getInstance().isLoggedIn()) {
            startActivity(new Intent(requireContext(), CustomerSupportActivity.class));
        } else {
            String url = URLUtils.getSyvafenUrl(getActivity(), R.string.help_url);
            URLUtils.openUrlInCustomTab(getActivity(), url);
        }
    }

    private void requestLogout() {
        // Logout runs only after the user confirms with Yes; No just closes the dialog.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.logout)
                .positiveText(R.string.yes)
                .onPositive((dialog, which) -> logOut())
                .negativeText(R.string.no)
                .show();
    }

    private void logOut() {
        // The saved search is flagged for reset before the session ends.
        new SearchRepository(requireContext()).setShouldResetSearch(true);
        SessionManager.getInstance().logOut(getActivity());

        // Google sign-out needs a connected client, and the client is only connected between
        // onStart and onStop.
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
        }
    }

    @Override
    public void onSessionLogIn() {
        // Callbacks can arrive while the fragment is not added; isAdded keeps them from touching
        // views then.
        if (!isAdded()) return;
        bindProfile();
    }

    @Override
    public void onSessionLogOut() {
        if (!isAdded()) return;
        bindProfile();
    }
}
