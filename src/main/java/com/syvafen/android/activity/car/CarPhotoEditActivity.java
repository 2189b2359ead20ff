/*
 * Hosts the car photo editing screen in one tagged fragment and passes new intents on to it. The
 * fragment is added only on first creation; after recreation the fragment manager restores it
 * under the same tag, which onNewIntent uses to find it. The Up destination is built from the car
 * id in the launch deep link.
 */
package com.syvafen.android.activity.car;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.syvafen.android.R;
import com.syvafen.android.activity.BaseActivity;
import com.syvafen.android.fragment.car.CarPhotoEditFragment;
import com.syvafen.android.presentation.car.CarDashboardActivity;

public class CarPhotoEditActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_car_photo_edit);

        // Skipped on recreation so that a second fragment is not stacked on top of the restored
        // one.
        if (savedInstanceState == null) {
            final CarPhotoEditFragment fragment = new CarPhotoEditFragment();

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_view, fragment, "CarPhotoEditFragment")
                    .commit();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // Null when no fragment has the tag, in which case the new intent is dropped.
        final CarPhotoEditFragment fragment = (CarPhotoEditFragment) getSupportFragmentManager().findFragmentByTag("CarPhotoEditFragment");
        if (fragment != null) {
            fragment.onNewIntent(intent);
        }
    }

    @Override
    public Intent getParentActivityIntent() {
        // Any missing or malformed link returns null, which leaves Up with no parent intent. For
        // example, path segments ["a", "42"] give car id 42.
        final Uri deepLink = getIntent().getData();
        if (deepLink == null) {
            return null;
        }
        // The car id is the second path segment of the deep link
        if (deepLink.getPathSegments().size() < 2) {
            return null;
        }
        final long carId;
        try {
            carId = Long.parseLong(deepLink.getPathSegments().get(1));
        } catch (NumberFormatException e) {
            return null;
        }
        return CarDashboardActivity.Companion.create(this, carId, "");
    }
}
