/*
 * Pages through a list of car photos passed as parcelables, starting at a given index, and reports
 * back the page the user last settled on. create copies the list into the launch intent, and
 * onCreate reads it back, finishing when it is absent. initUI builds the pager adapter and the
 * page listener that sets the result.
 */
package com.syvafen.android.activity.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvafen.android.R;
import com.syvafen.android.adapter.CarPhotosAdapter;
import com.syvafen.android.data.model.car.CarPhotos;

import java.util.ArrayList;
import java.util.List;

public class CarPhotosSlideShowActivity extends AppCompatActivity {

    private static final String EXTRA_CAR_PHOTOS = "CarPhotosSlideShowActivity.CAR_PHOTOS";
    private static final String EXTRA_PHOTO_INDEX = "CarPhotosSlideShowActivity.PHOTO_INDEX";

    @BindView(R.id.car_photos_view_pager)
    protected ViewPager mViewPager;

    private List<CarPhotos> mCarPhotos;
    private int mCurrentPhotoIndex;

    public static Intent create(Context context, List<CarPhotos> photos, int currentItem) {
        Intent intent = new Intent(context, CarPhotosSlideShowActivity.class);
        // putParcelableArrayListExtra accepts only an ArrayList, so any List implementation is
        // copied into one.
        intent.putParcelableArrayListExtra(EXTRA_CAR_PHOTOS, new ArrayList<>(photos));
        intent.putExtra(EXTRA_PHOTO_INDEX, currentItem);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_photos_slide_show);

        ButterKnife.bind(this);

        final Intent intent = getIntent();
        mCarPhotos = intent.getParcelableArrayListExtra(EXTRA_CAR_PHOTOS);
        // -1 marks a missing index.
        mCurrentPhotoIndex = intent.getIntExtra(EXTRA_PHOTO_INDEX, -1);

        if (mCarPhotos != null) {
            initUI();
        } else {
            finish();
        }
    }

    private void initUI() {
        // An empty list leaves the activity open with an empty pager rather than finishing it.
        if (mCarPhotos == null || mCarPhotos.isEmpty()) {
            return;
        }

        final CarPhotosAdapter adapter = new CarPhotosAdapter(mCarPhotos, false);
        mViewPager.setAdapter(adapter);
        // The listener is attached after the initial page is set, so opening on a page does not
        // produce a result; if the user never swipes, the default cancelled result stands.
        mViewPager.setCurrentItem(mCurrentPhotoIndex);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Sends the selected position back to the caller
                final Intent data = new Intent();
                data.putExtra("extra_index", position);
                // Each page change overwrites the previous result, so only the last selected
                // position reaches the caller under "extra_index".
                setResult(RESULT_OK, data);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}
