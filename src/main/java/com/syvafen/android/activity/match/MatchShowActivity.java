/*
 * Shows one match request from either the owner or the driver side. createMatchOwner and
 * createMatchDriver each build the arguments with the matching fragment's createArgs and tag the
 * intent with a type code. onCreate maps that code to a new fragment, attaches the arguments and
 * places it under a fixed tag, or keeps the fragment already found under that tag after
 * recreation.
 */
package com.syvafen.android.activity.match;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.fragment.match.MatchShowDriverFragment;
import com.syvafen.android.fragment.match.MatchShowOwnerFragment;
import com.syvafen.android.presentation.common.BaseActivity;
import com.raltatia.timber.Timber;

public class MatchShowActivity extends BaseActivity {

    private static final String KEY_ARGS = "com.syvafen.android.activity.match.MatchShowActivity.EXTRA_ARGS";
    private static final String KEY_TYPE = "com.syvafen.android.activity.match.MatchShowActivity.EXTRA_TYPE";
    /**
     * Type codes stored in the intent; getMatchShowFragment maps them back to fragment classes.
     */
    private static final int TYPE_OWNER = 0;
    private static final int TYPE_DRIVER = 1;

    public static Intent createMatchOwner(Context context, long requestId) {
        final Bundle args = MatchShowOwnerFragment.createArgs(requestId);
        final Intent intent = new Intent(context, MatchShowActivity.class);
        intent.putExtra(KEY_ARGS, args);
        intent.putExtra(KEY_TYPE, TYPE_OWNER);
        return intent;
    }

    public static Intent createMatchDriver(Context context, long requestId) {
        final Bundle args = MatchShowDriverFragment.createArgs(requestId);
        final Intent intent = new Intent(context, MatchShowActivity.class);
        intent.putExtra(KEY_ARGS, args);
        intent.putExtra(KEY_TYPE, TYPE_DRIVER);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // Set up front, so the caller gets RESULT_OK even when the activity finishes early below
        // for an unknown type.
        setResult(RESULT_OK);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        // Looking up by tag means a fragment the manager restored after recreation is kept, and no
        // second one is added on top of it.
        final Fragment matchFragment = fragmentManager.findFragmentByTag("MatchShowFragment");
        if (matchFragment == null) {
            final Intent intent = getIntent();
            final Fragment newMatchFragment = getMatchShowFragment(intent);
            if (newMatchFragment == null) {
                // Unknown match type: nothing to show.
                Timber.w("No fragment match.");
                finish();
                return;
            }
            // Both types take their arguments from the same extra; the type code only chooses the
            // fragment class.
            newMatchFragment.setArguments(intent.getBundleExtra(KEY_ARGS));
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, newMatchFragment, "MatchShowFragment").commit();
        }
    }

    private Fragment getMatchShowFragment(Intent intent) {
        Fragment fragment = null;
        // A missing extra reads as -1, which matches neither case, so the method returns null and
        // onCreate finishes.
        final int type = intent.getIntExtra(KEY_TYPE, -1);
        switch (type) {
            case TYPE_OWNER:
                fragment = new MatchShowOwnerFragment();
                break;
            case TYPE_DRIVER:
                fragment = new MatchShowDriverFragment();
                break;
        }
        return fragment;
    }
}
