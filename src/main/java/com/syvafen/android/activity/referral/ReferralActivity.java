/*
 * Opens the invite-friends screen. create builds its Intent, and onCreate sets the base layout and
 * title, then adds a ReferralFragment under a fixed tag.
 */
package com.syvafen.android.activity.referral;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syvafen.android.R;
import com.syvafen.android.activity.BaseActivity;
import com.syvafen.android.fragment.referral.ReferralFragment;

/**
 * Invite friends: the referral code and its sharing (ReferralFragment).
 */
public class ReferralActivity extends BaseActivity {

    private static final String TAG_REFERRAL = "ReferralFragment";

    public static Intent create(Context context) {
        return new Intent(context, ReferralActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setTitle(R.string.referral_title);

        // Only on a first start: after recreation the fragment manager restores the fragment it
        // already holds, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            setFragment(new ReferralFragment(), TAG_REFERRAL);
        }
    }
}
