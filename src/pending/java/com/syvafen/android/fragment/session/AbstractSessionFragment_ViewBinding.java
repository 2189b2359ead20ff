/*
 * ButterKnife binding for AbstractSessionFragment in which most views are optional. The scroll
 * container, progress bar and the Google and Facebook buttons may be missing from a given layout;
 * only the Facebook LoginButton is required. Clicks go to onGoogleClick and onFacebookClick, but
 * only for buttons that exist.
 */
package com.syvafen.android.fragment.session;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.facebook.login.widget.LoginButton;

public class AbstractSessionFragment_ViewBinding implements Unbinder {
    private AbstractSessionFragment target;

    /**
     * Hold the button views that received listeners; each stays null when its button is absent.
     */
    private View view2131362769;
    private View view2131362763;

    public AbstractSessionFragment_ViewBinding(final AbstractSessionFragment target, View source) {
        this.target = target;

        target.mScrollView = Utils.findOptionalViewAsType(source, R.id.scroll_container, "field 'mScrollView'", ScrollView.class);
        // Plain findViewById returns null instead of failing, so the listener is attached only
        // when the layout contains this button.
        target.mGoogleButton = source.findViewById(R.id.google_button);
        if (target.mGoogleButton != null) {
            view2131362769 = target.mGoogleButton;
            target.mGoogleButton.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onGoogleClick();
                }
            });
        }
        target.mFacebookButton = source.findViewById(R.id.facebook_button);
        if (target.mFacebookButton != null) {
            view2131362763 = target.mFacebookButton;
            target.mFacebookButton.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onFacebookClick();
                }
            });
        }
        // The only lookup in this binding that throws when its view is missing.
        target.mFacebookLoginButton = Utils.findRequiredViewAsType(source, R.id.fragment_session_facebook_button, "field 'mFacebookLoginButton'", LoginButton.class);
        target.mProgressView = Utils.findOptionalViewAsType(source, R.id.progress, "field 'mProgressView'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        AbstractSessionFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mScrollView = null;
        target.mGoogleButton = null;
        target.mFacebookButton = null;
        target.mFacebookLoginButton = null;
        target.mProgressView = null;

        // These null checks mirror the optional lookups: only buttons that were found have
        // listeners to remove.
        if (view2131362769 != null) {
            view2131362769.setOnClickListener(null);
            view2131362769 = null;
        }
        if (view2131362763 != null) {
            view2131362763.setOnClickListener(null);
            view2131362763 = null;
        }

    }
}
