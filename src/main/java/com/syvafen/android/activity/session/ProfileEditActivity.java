/*
 * Hosts a ProfileEditFragment. create() packs the fragment's arguments into an intent extra, and
 * onCreate unpacks them into a new fragment only when none is already attached. finish() asks that
 * fragment whether closing is allowed, while forceFinish() skips the check.
 */
package com.syvafen.android.activity.session;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.syvafen.android.R;
import com.syvafen.android.activity.BaseActivity;
import com.syvafen.android.data.model.User;
import com.syvafen.android.fragment.session.ProfileEditFragment;

public class ProfileEditActivity extends BaseActivity {

	/**
	 * The arguments travel under a fixed extra key that onCreate reads back, so the two strings
	 * must stay identical.
	 */
	public static Intent create(Context context, User user, boolean finishOnSave) {
		Intent intent = new Intent(context, ProfileEditActivity.class);
		final Bundle profileEditargs = ProfileEditFragment.createArgs(user, finishOnSave, true);
		intent.putExtra("com.syvafen.android.activity.session.ProfileEditActivity.EXTRA_ARGS", profileEditargs);

		return intent;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.activity_fragment);

		FragmentManager fm = getSupportFragmentManager();
		// Skipping this when the tag is found keeps a fragment restored by the FragmentManager
		// after recreation from being duplicated.
		if(fm.findFragmentByTag("ProfileEditFragment") == null) {
			Bundle args = getIntent().getBundleExtra("com.syvafen.android.activity.session.ProfileEditActivity.EXTRA_ARGS");
			Fragment fragment = new ProfileEditFragment();
			fragment.setArguments(args);
			fm.beginTransaction().add(R.id.container, fragment, "ProfileEditFragment").commit();
		}
	}

	@Override
	public void finish() {
		// The fragment, when present, decides whether the activity may finish.
		ProfileEditFragment f = (ProfileEditFragment)getSupportFragmentManager().findFragmentByTag("ProfileEditFragment");
		if (f == null || f.finish()) {
			super.finish();
		}
	}

	/**
	 * Calls the base finish directly, so the fragment's veto in finish() is never consulted.
	 */
	public void forceFinish() {
		super.finish();
	}
}
