package com.syvafen.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.car.CarPhotos;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

/**
 * Header of a car on a booking request: its first photo, title and specs, an "Open" mark for
 * cars opened with the phone, its rating with the number of ratings, and a tap that opens the
 * car's details. The rating row stays hidden until a rating is set.
 */
public class CarHeaderView extends LinearLayout {

    /** Called when the header is tapped, to show the car. */
    public interface OnCarDetailsClickListener {
        void onCarDetailsClick();
    }

    private final ImageView photoView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView openView;
    private final LinearLayout ratingLayout;
    private final RatingBar ratingBar;
    private final TextView ratingCountView;

    public CarHeaderView(Context context) {
        this(context, null);
    }

    public CarHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        photoView = new ImageView(context);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoView.setAdjustViewBounds(true);
        addView(photoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        addView(titleView);
        subtitleView = new TextView(context);
        addView(subtitleView);
        openView = new TextView(context);
        openView.setText(R.string.car_header_open);
        openView.setVisibility(GONE);
        addView(openView);

        ratingLayout = new LinearLayout(context);
        ratingLayout.setOrientation(HORIZONTAL);
        ratingLayout.setVisibility(GONE);
        ratingBar = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
        ratingBar.setIsIndicator(true);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(0.1f);
        ratingLayout.addView(ratingBar);
        ratingCountView = new TextView(context);
        ratingLayout.addView(ratingCountView);
        addView(ratingLayout);
    }

    public void setCarTitle(String title) {
        titleView.setText(title);
    }

    public void setCarSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(subtitle == null || subtitle.isEmpty() ? GONE : VISIBLE);
    }

    public void setIsOpen(Boolean isOpen) {
        openView.setVisibility(Boolean.TRUE.equals(isOpen) ? VISIBLE : GONE);
    }

    /** Shows the first photo; without photos the photo area is hidden. */
    public void setPhotos(List<CarPhotos> photos) {
        if (photos == null || photos.isEmpty() || photos.get(0) == null) {
            photoView.setVisibility(GONE);
            return;
        }
        photoView.setVisibility(VISIBLE);
        String url = photos.get(0).getThumbLargeUrl();
        if (url == null) {
            url = photos.get(0).getUrl();
        }
        if (url != null && !isInEditMode()) {
            Picasso.get().load(url).into(photoView);
        }
    }

    public void setRating(float rating) {
        ratingBar.setRating(rating);
        ratingLayout.setVisibility(VISIBLE);
    }

    public void setRatingCount(int ratingCount) {
        ratingCountView.setText(String.format(Locale.getDefault(), "(%d)", ratingCount));
        ratingLayout.setVisibility(VISIBLE);
    }

    public void setOnCarDetailsClickListener(@Nullable OnCarDetailsClickListener listener) {
        setOnClickListener(listener == null ? null : (View v) -> listener.onCarDetailsClick());
    }
}
