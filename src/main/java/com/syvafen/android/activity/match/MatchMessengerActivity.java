/*
 * Hosts a MatchMessengerFragment in the base content frame and gives it the arguments that
 * MatchMessengerFragment.createArgs builds from the order id, match and owner flag. create stores
 * that bundle as a single extra, and onCreate passes it on unchanged as the fragment's arguments.
 */
package com.syvafen.android.activity.match;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.syvafen.android.R;
import com.syvafen.android.activity.BaseActivity;
import com.syvafen.android.data.model.match.Match;
import com.syvafen.android.fragment.match.MatchMessengerFragment;

public class MatchMessengerActivity extends BaseActivity {

    private static final String EXTRA_BUNDLE = "com.syvafen.android.activity.match.MatchMessengerActivity.EXTRA_BUNDLE";

    private static final String FRAGMENT_TAG = "MatchMessengerFragment";

    public static Intent create(Context context, long orderId, Match match, boolean isOwner) {
        final Intent intent = new Intent(context, MatchMessengerActivity.class);
        final Bundle bundle = MatchMessengerFragment.createArgs(orderId, match, isOwner);
        intent.putExtra(EXTRA_BUNDLE, bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        // The result is OK from the start, so every way of leaving this screen reports success.
        setResult(Activity.RESULT_OK);

        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the fragment under this tag,
        // so a new one is made only on first creation; otherwise replace would swap the restored
        // fragment and its state for a fresh one.
        Fragment messengerFragment = fm.findFragmentByTag(FRAGMENT_TAG);

        if (messengerFragment == null) {
            Bundle bundle = getIntent().getBundleExtra(EXTRA_BUNDLE);
            messengerFragment = new MatchMessengerFragment();
            messengerFragment.setArguments(bundle);
            fm.beginTransaction().replace(R.id.content_frame, messengerFragment, FRAGMENT_TAG).commit();
        }

    }

}
