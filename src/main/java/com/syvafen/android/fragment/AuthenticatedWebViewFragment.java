/*
 * Base web view screen that shows its content only while the SessionManager reports a login and
 * otherwise shows an empty state with an icon, title and optional footer. It registers as a
 * session listener in onCreate and unregisters in onDestroy. Login and logout events switch
 * between the two views: login calls openUrl, and logout stops loading, clears history and resets
 * the web view state.
 */
package com.syvafen.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.manager.SessionManager;
import com.raltatia.timber.Timber;

public abstract class AuthenticatedWebViewFragment extends WebViewFragment
        implements SessionManager.SessionListener {

    protected View mContent;
    protected View mEmptyState;
    protected TextView mTitle;
    protected View mProgressCenter;
    protected View mProgressTop;
    protected ViewGroup mFooter;
    private int mIconResId;
    private int mTitleResId;
    private int mFooterResId;
    private SessionManager mSessionManager;
    private boolean mIsAuthenticated;

    public AuthenticatedWebViewFragment() {
        super(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener stays registered from onCreate to onDestroy, past the view's lifetime, so
        // session callbacks can arrive when no views exist.
        mSessionManager = SessionManager.getInstance();
        mSessionManager.registerListener(this);
        mIsAuthenticated = mSessionManager.isLoggedIn();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_authenticated_webview, container, false);
        mContent = root.findViewById(android.R.id.content);
        mEmptyState = root.findViewById(android.R.id.empty);
        mTitle = root.findViewById(R.id.empty_state_title);
        mProgressCenter = root.findViewById(R.id.progress_center);
        mProgressTop = root.findViewById(R.id.progress_top);
        mFooter = root.findViewById(R.id.login_footer);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitle.setCompoundDrawablesWithIntrinsicBounds(0, mIconResId, 0, 0);
        // Resource ids of 0 skip the title text and footer; an icon id of 0 leaves the title
        // without a top drawable.
        if (mTitleResId > 0) {
            mTitle.setText(mTitleResId);
        }
        if (mFooterResId > 0) {
            View.inflate(mFooter.getContext(), mFooterResId, mFooter);
        }
        // Read again here because a session change while no view existed was ignored by the
        // listener guards.
        mIsAuthenticated = mSessionManager.isLoggedIn();
        if (mIsAuthenticated) {
            mEmptyState.setVisibility(View.GONE);
            mContent.setVisibility(View.VISIBLE);
        } else {
            mEmptyState.setVisibility(View.VISIBLE);
            mContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        mSessionManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onSessionLogIn() {
        Timber.d("onSessionLogIn");
        // The view must exist and the state must really change, so a repeated login event does not
        // reopen the URL.
        if (mContent != null && mEmptyState != null && !mIsAuthenticated) {
            mIsAuthenticated = true;
            mEmptyState.setVisibility(View.GONE);
            mContent.setVisibility(View.VISIBLE);
            openUrl();
        }
    }

    @Override
    public void onSessionLogOut() {
        Timber.d("onSessionLogOut");
        if (mContent != null && mEmptyState != null && mIsAuthenticated) {
            // Stops loading and clears back history before hiding the content, so nothing from the
            // logged-in session keeps loading or stays in history.
            mWebView.stopLoading();
            mWebView.clearHistory();
            mIsAuthenticated = false;
            mEmptyState.setVisibility(View.VISIBLE);
            mContent.setVisibility(View.GONE);
            resetWebViewState();
        }
    }
}
