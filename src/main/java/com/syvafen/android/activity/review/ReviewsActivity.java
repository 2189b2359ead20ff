package com.syvafen.android.activity.review;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.syvafen.android.R;
import com.syvafen.android.activity.BaseActivity;
import com.syvafen.android.fragment.review.ReviewsFragment;

/**
 * Shows the reviews of a car (ReviewsFragment) under a toolbar holding the given title; the route
 * /dashboard/cars/{id}/reviews opens it.
 */
public class ReviewsActivity extends BaseActivity {

    private static final String EXTRA_ID = "ReviewsActivity.ID";
    private static final String EXTRA_TITLE = "ReviewsActivity.TITLE";
    /** ReviewsFragment loads a car's reviews for any type but its user type (1). */
    private static final int CAR_REVIEW_TYPE = 0;

    public static Intent createForCar(Context context, long carId, String title) {
        return new Intent(context, ReviewsActivity.class)
                .putExtra(EXTRA_ID, carId)
                .putExtra(EXTRA_TITLE, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(TextUtils.isEmpty(title) ? getString(R.string.reviews_title) : title);
        }
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            setFragment(ReviewsFragment.create(getIntent().getLongExtra(EXTRA_ID, -1L), title, CAR_REVIEW_TYPE, null),
                    "ReviewsFragment");
        }
    }
}
