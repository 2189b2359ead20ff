/*
 * Shows one photo full screen from a URI in the launch intent and lets the user leave through one
 * of two menu actions. create packs the URI and a list position. onCreate reads them, starts the
 * large-picture load into the bound PhotoView and progress view, and prepares a result intent
 * holding the same position. Each menu action finishes with its own result code and that intent,
 * so the caller learns both the action chosen and the position it applies to.
 */
package com.syvafen.android.activity.car;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;

import com.syvafen.android.activity.BaseActivity;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.util.PhotoUtils;
import com.facebook.login.R;
import com.github.chrisbanes.photoview.PhotoView;

public class CarPhotoViewActivity extends BaseActivity {

    private static final String TAG = LogUtil.makeLogTag(CarPhotoViewActivity.class);

    /**
     * Both keys are prefixed with the fully qualified class name so they are unlikely to clash
     * with extras set by other components.
     */
    private static final String EXTRA_IMAGE_URI = "com.syvafen.android.activity.car.CarPhotoViewActivity.EXTRA_IMAGE_URI";
    private static final String EXTRA_IMAGE_POSITION = "com.syvafen.android.activity.car.CarPhotoViewActivity.EXTRA_IMAGE_POSITION";

    /**
     * Built once in onCreate and returned by both menu actions; it carries only the position.
     */
    private Intent mResultIntentData;

    /** Shows the photo at the given URI; the result echoes the given position back. */
    public static Intent create(Context context, int position, String imageUri) {
        return new Intent(context, CarPhotoViewActivity.class)
                .putExtra(EXTRA_IMAGE_POSITION, position)
                .putExtra(EXTRA_IMAGE_URI, imageUri);
    }

    @BindView(R.id.image)
    protected PhotoView mImageView;

    @BindView(android.R.id.progress)
    protected View mProgressView;

    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a URI there is nothing to load, so the activity finishes before any content view
        // is set or any result is prepared.
        if (!getIntent().hasExtra(CarPhotoViewActivity.EXTRA_IMAGE_URI)) {
            Log.e(TAG, "No image to load.");
            finish();
            return;
        }
        setContentView(2131558437);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // This default result is kept if the user leaves with Back instead of a menu action.
        setResult(Activity.RESULT_CANCELED);

        final String photoUrl = getIntent().getStringExtra(CarPhotoViewActivity.EXTRA_IMAGE_URI);
        // A missing position reads as Integer.MIN_VALUE, which is not 0, so the menu action that
        // is restricted for position 0 stays enabled.
        mPosition = getIntent().getIntExtra(EXTRA_IMAGE_POSITION, Integer.MIN_VALUE);
        mResultIntentData = new Intent();
        mResultIntentData.putExtra(EXTRA_IMAGE_POSITION, mPosition);

        PhotoUtils.loadLargePicture(this, mImageView, mProgressView, Uri.parse(photoUrl),
                2131231084);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131623939, menu);

        // The first photo cannot use this action
        menu.findItem(2131362404).setEnabled(mPosition != 0);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 2131362395:
                // RESULT_FIRST_USER is 1, so this action returns code 2 and the other returns 1;
                // both carry the same position extra.
                setResult(Activity.RESULT_FIRST_USER + 1, mResultIntentData);
                finish();
                break;
            case 2131362404:
                setResult(Activity.RESULT_FIRST_USER, mResultIntentData);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
