package com.syvafen.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.adapter.CarPhotosAdapter;
import com.syvafen.android.data.model.car.CarPhotos;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

/**
 * Header of a car on a booking request (view_car_header): its photos in a pager with a page
 * indicator, its title and specs, an "Open" badge for cars opened with the phone, and its rating
 * with the number of ratings. A tap on the photos or the details opens the car. The rating row
 * stays hidden until a rating is set; the price rows are not shown here.
 */
public class CarHeaderView extends LinearLayout {

    /** Called when the header is tapped, to show the car. */
    public interface OnCarDetailsClickListener {
        void onCarDetailsClick();
    }

    @BindView(R.id.car_header_photos_vp)
    ClickableViewPager mPhotosViewPager;
    @BindView(R.id.car_header_page_indicator)
    CircleIndicator mPageIndicator;
    @BindView(R.id.car_header_ratings)
    RatingBar mRatingsAverageRatingBar;
    @BindView(R.id.car_header_ratings_count)
    TextView mRatingsCountTextView;
    @BindView(R.id.car_header_price)
    TextView mCarPrice;
    @BindView(R.id.car_header_price_total)
    TextView mCarPriceTotal;
    @BindView(R.id.car_header_price_details)
    TextView mCarPriceDetails;
    @BindView(R.id.car_header_title)
    TextView mCarTitleView;
    @BindView(R.id.car_header_subtitle)
    TextView mCarSubtitleView;
    @BindView(R.id.car_header_open_badge)
    View mCarOpenBadge;
    @BindView(R.id.car_header_details_container)
    View mCarDetails;
    @BindView(R.id.car_header_info_container)
    View mCarInfoContainer;
    @BindView(R.id.car_header_instant_booking)
    TextView mInstantBooking;

    public CarHeaderView(Context context) {
        this(context, null);
    }

    public CarHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_car_header, this);
        ButterKnife.bind(this);
    }

    public void setCarTitle(String title) {
        mCarTitleView.setText(title);
    }

    public void setCarSubtitle(String subtitle) {
        mCarSubtitleView.setText(subtitle);
        mCarSubtitleView.setVisibility(subtitle == null || subtitle.isEmpty() ? GONE : VISIBLE);
    }

    public void setIsOpen(Boolean isOpen) {
        mCarOpenBadge.setVisibility(Boolean.TRUE.equals(isOpen) ? VISIBLE : GONE);
    }

    /** Pages through the photos; without photos the pager and its indicator are hidden. */
    public void setPhotos(List<CarPhotos> photos) {
        List<CarPhotos> list = photos == null ? new ArrayList<>() : photos;
        int visibility = list.isEmpty() ? GONE : VISIBLE;
        mPhotosViewPager.setVisibility(visibility);
        mPhotosViewPager.setAdapter(new CarPhotosAdapter(list, true));
        mPageIndicator.setViewPager(mPhotosViewPager);
        // A single photo needs no indicator.
        mPageIndicator.setVisibility(list.size() > 1 ? VISIBLE : GONE);
    }

    public void setRating(float rating) {
        mRatingsAverageRatingBar.setRating(rating);
        mCarInfoContainer.setVisibility(VISIBLE);
    }

    public void setRatingCount(int ratingCount) {
        mRatingsCountTextView.setText(String.format(Locale.getDefault(), "(%d)", ratingCount));
        mCarInfoContainer.setVisibility(VISIBLE);
    }

    public void setOnCarDetailsClickListener(@Nullable OnCarDetailsClickListener listener) {
        mCarDetails.setOnClickListener(listener == null ? null : v -> listener.onCarDetailsClick());
        mPhotosViewPager.setOnViewPagerClickListener(listener == null ? null : pager -> listener.onCarDetailsClick());
    }
}
