/*
 * Opens a rental messaging screen from a deep-link URI. The second path segment is read as a
 * numeric rental id. When it parses, a RentalMessengerFragment is created with that id and
 * attached under a fixed tag. A missing URI or a malformed id logs a warning and finishes the
 * activity.
 */
package com.syvafen.android.activity.rental;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;

import com.syvafen.android.R;
import com.syvafen.android.activity.BaseActivity;
import com.syvafen.android.fragment.rental.RentalMessengerFragment;
import com.syvafen.android.util.LogUtil;

@Deprecated
public class RentalMessengerActivity extends BaseActivity {

	private static final String TAG = LogUtil.makeLogTag(RentalMessengerActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);

		Long rentalId = getRentalId(getIntent());

		// A null id covers both a missing URI and a segment that could not be read.
		if (rentalId == null || rentalId == -1) {
			Log.w(TAG, "No param found.");
			finish();
			return;
		}

		FragmentManager fm = getSupportFragmentManager();
		// The tag lookup stops a fragment that was restored after recreation from being added a
		// second time.
		Fragment f = fm.findFragmentByTag("RentalMessengerFragment");
		if (f == null) {
			Bundle args = RentalMessengerFragment.createArgs(rentalId);
			RentalMessengerFragment fragment = new RentalMessengerFragment();
			fragment.setArguments(args);
			setFragment(fragment, "RentalMessengerFragment");
		}
	}

	private Long getRentalId(Intent intent) {
		Uri uri = intent.getData();

		if (uri == null) {
			Log.w(TAG, "No uri found");
			return null;
		}

		// For example, the path /rentals/42 gives segments ["rentals", "42"], so index 1 is "42"
		// and the id is 42. A path with fewer than two segments gives null.
		String rentalIdSegment = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : null;
		// isDigitsOnly rejects signs and letters, so "-5" or "abc" take this branch.
		if (rentalIdSegment == null || !TextUtils.isDigitsOnly(rentalIdSegment)) {
			Log.w(TAG, "Can't parse rentalIdSegment: " + rentalIdSegment);
			finish();
			return null;
		}
		return Long.parseLong(rentalIdSegment);
	}

}
