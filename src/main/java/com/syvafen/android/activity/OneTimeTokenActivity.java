/*
 * Opens a URL in an external browser or a custom tab, going through URLUtils' Tott helpers when a
 * session is logged in. The openUrlWithTott factories store the URL, a target code and an optional
 * title. onCreate sets the title and runs the URL through UtmsUtils.appendUtms. onStart either
 * calls load, which subscribes to an Rx Single that yields the Intent to start, or, with no
 * logged-in session, hands the plain URL to a browser and finishes. The subscription lasts from
 * load until onStop, and a failure shows an ErrorView whose retry calls load again.
 */
package com.syvafen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.manager.SessionManager;
import com.syvafen.android.presentation.common.BaseActivity;
import com.syvafen.android.presentation.common.ErrorView;
import com.syvafen.android.utils.URLUtils;
import com.syvafen.android.utils.UtmsUtils;
import com.raltatia.timber.Timber;

import rx.Single;
import rx.Subscriber;
import rx.Subscription;

public class OneTimeTokenActivity extends BaseActivity {

    private static final String PARAM_URL = "OneTimeTokenActivity.URL";
    private static final String PARAM_TARGET = "OneTimeTokenActivity.TARGET";
    private static final String PARAM_TITLE_RES_ID = "OneTimeTokenActivity.TITLE_RES_ID";

    private String mUrl;
    private int mTarget;
    protected ErrorView mErrorView;
    protected View mProgress;
    private Subscription mSubscribe;

    /**
     * Title resource 0 means no resource, so onCreate falls back to the EXTRA_TITLE string.
     */
    public static Intent openUrlWithTott(Context context, String url, int target) {
        return openUrlWithTott(context, url, target, 0);
    }

    public static Intent openUrlWithTott(Context context, String url, int target, int titleResId) {
        Intent intent = new Intent(context, OneTimeTokenActivity.class);

        intent.putExtra(PARAM_URL, url);
        intent.putExtra(PARAM_TARGET, target);
        intent.putExtra(PARAM_TITLE_RES_ID, titleResId);

        return intent;
    }


    /**
     * Stores a literal title under Intent.EXTRA_TITLE; the resource-id extra is left out and reads
     * back as 0.
     */
    public static Intent openUrlWithTott(
        final Context context, final String url, final int target, final String title) {
        final Intent intent = new Intent(context, OneTimeTokenActivity.class);
        intent.putExtra(PARAM_URL, url);
        intent.putExtra(PARAM_TARGET, target);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onetimetokenloader);

        mErrorView = (ErrorView) findViewById(R.id.error_view);
        mProgress = findViewById(android.R.id.progress);

        Intent startingIntent = getIntent();

        String title = null;
        // A non-zero resource id wins over the string title; with neither, the action bar title is
        // hidden instead of showing a default.
        int titleResId = startingIntent.getIntExtra(PARAM_TITLE_RES_ID, 0);
        if (titleResId != 0) {
            title = getString(titleResId);
        } else {
            title = startingIntent.getStringExtra(Intent.EXTRA_TITLE);
        }

        if (title == null) {
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
        } else {
            setTitle(title);
        }

        mUrl = startingIntent.getStringExtra(PARAM_URL);
        mTarget = startingIntent.getIntExtra(PARAM_TARGET, 0);
        // Applied once here, so the logged-in and logged-out paths in onStart both use the same
        // adjusted URL.
        mUrl = UtmsUtils.appendUtms(mUrl);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen checks the session again and reloads.
        if (SessionManager.getInstance().isLoggedIn()) {
            load();
        } else {
            // Passed through URLUtils.filterOwnApp before launch, as the Rx path in load also
            // does.
            Intent openInDefaultBrowser =
                URLUtils.filterOwnApp(this, new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
            startActivity(openInDefaultBrowser);
            // Finishing straight after the launch makes this screen a pass-through that the user
            // does not return to.
            overridePendingTransition(0, android.R.anim.fade_out);
            finish();
        }
    }

    @Override
    protected void onStop() {
        // Cancels a pending request so that its result cannot start an activity after the screen
        // has stopped.
        if (mSubscribe != null) {
            mSubscribe.unsubscribe();
        }
        super.onStop();
    }

    private void load() {
        mErrorView.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);

        Single<Intent> intentSingle = null;

        // 0: external browser, 1: custom tab
        switch (mTarget) {
            case 0:
                intentSingle = URLUtils.openUrlInExternalBrowserWithTott(this, mUrl);
                break;
            case 1:
                intentSingle = URLUtils.openUrlInCustomTabWithTott(this, mUrl);
                break;
            // Any other target code ends the screen without loading anything.
            default:
                finish();
                return;
        }

        // Drops an earlier request, for example one left from a retry, so only the latest
        // subscription can deliver an intent.
        if (mSubscribe != null) {
            mSubscribe.unsubscribe();
        }

        mSubscribe = intentSingle.subscribe(new Subscriber<Intent>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                bindError(e);
            }

            @Override
            public void onNext(Intent intent) {
                // Skips a value that arrives after onStop or a newer load has already
                // unsubscribed.
                if (isUnsubscribed()) {
                    return;
                }

                intent = URLUtils.filterOwnApp(OneTimeTokenActivity.this, intent);

                startActivity(intent);
                overridePendingTransition(0, android.R.anim.fade_out);
                finish();
            }
        });
    }

    protected void bindError(Throwable e) {
        Timber.e(e);

        // The retry callback reruns load, which hides the error view and shows the progress view
        // again.
        mErrorView.bindError(e, view -> load());

        mErrorView.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
    }
}
