/*
 * Builds the intent that opens another user's profile and, on a fresh start, hosts a
 * UserShowFragment. The fragment is given the user id and, when the caller had it, the whole
 * parcelled user. The title comes from the intent's title extra, or from a generic string resource
 * when none was passed. Both factories write the id extra, so the fragment gets -1 only when the
 * activity is started without them.
 */
package com.syvafen.android.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.syvafen.android.R;
import com.syvafen.android.activity.BaseActivity;
import com.syvafen.android.data.model.User;
import com.syvafen.android.fragment.user.UserShowFragment;

/**
 * Another user's public profile (UserShowFragment): from a user already loaded, or from an id,
 * with the name to show in the title while it loads.
 */
public class UserShowActivity extends BaseActivity {

    private static final String EXTRA_USER_ID = "UserShowActivity.USER_ID";
    private static final String EXTRA_USER = "UserShowActivity.USER";
    private static final String EXTRA_TITLE = "UserShowActivity.TITLE";
    private static final String TAG_USER_SHOW = "UserShowFragment";

    /**
     * With no title, the screen shows the generic profile title string.
     */
    public static Intent create(Context context, long userId) {
        return create(context, userId, null);
    }

    /**
     * @param title shown until the user is loaded (the public name the caller knows), or null
     */
    public static Intent create(Context context, long userId, @Nullable String title) {
        return new Intent(context, UserShowActivity.class)
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_TITLE, title);
    }

    /**
     * The user's id must be non-null, since it is unboxed for the id extra; the public name
     * becomes the starting title.
     */
    public static Intent create(Context context, User user) {
        return new Intent(context, UserShowActivity.class)
                .putExtra(EXTRA_USER_ID, user.getId().longValue())
                .putExtra(EXTRA_USER, user)
                .putExtra(EXTRA_TITLE, user.getPublicName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        final String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        } else {
            setTitle(R.string.user_show_title);
        }

        // After a recreation the fragment manager brings back the fragment under its tag, so a new
        // one is made only on the first creation.
        if (savedInstanceState == null) {
            final User user = getIntent().getParcelableExtra(EXTRA_USER);
            final long userId = getIntent().getLongExtra(EXTRA_USER_ID, -1);
            setFragment(UserShowFragment.create(userId, user), TAG_USER_SHOW);
        }
    }
}
