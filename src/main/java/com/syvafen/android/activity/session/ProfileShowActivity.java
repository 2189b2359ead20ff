package com.syvafen.android.activity.session;

import android.os.Bundle;

import com.syvafen.android.R;
import com.syvafen.android.activity.BaseActivity;
import com.syvafen.android.fragment.session.ProfileShowFragment;

/**
 * The logged-in user's own profile (ProfileShowFragment loads it from the profile endpoint);
 * editing and the public view open from there.
 */
public class ProfileShowActivity extends BaseActivity {

    private static final String TAG_PROFILE_SHOW = "ProfileShowFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setTitle(R.string.profile_show_title);

        if (savedInstanceState == null) {
            setFragment(new ProfileShowFragment(), TAG_PROFILE_SHOW);
        }
    }
}
