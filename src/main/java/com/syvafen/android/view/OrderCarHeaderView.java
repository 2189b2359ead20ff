/*
 * A vertical header for an order that shows the car's photo, title, distance and a start-to-end
 * time range, with a divider drawable between its children. The layout is inflated and bound in
 * the constructor, and each setter fills one of the bound views.
 */
package com.syvafen.android.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.car.CarPhotos;
import com.syvafen.android.transformation.CircleTransform;
import com.syvafen.android.utils.SpannedUtils;
import com.squareup.picasso.Picasso;

public class OrderCarHeaderView extends LinearLayout {

    @BindView(R.id.photo)
    protected ImageView mPhotoView;
    @BindView(R.id.title)
    protected TextView mTitleView;
    @BindView(R.id.distance)
    protected TextView mDistance;
    @BindView(R.id.times)
    protected TextView mTimes;

    public OrderCarHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrderCarHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final View view = inflate(context, R.layout.view_order_car_header, this);
        ButterKnife.bind(view);
        setOrientation(LinearLayout.VERTICAL);
        setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.divider_order_car_header));
    }

    public void setCarPhoto(CarPhotos thumb) {
        // A null photo shows the placeholder directly instead of starting a load.
        if (thumb == null) {
            mPhotoView.setImageResource(R.drawable.placeholder_order_car_photo);
            return;
        }

        // Picasso crops the thumbnail to a circle and shows the same placeholder while loading and
        // when the load fails.
        Picasso.get()
                .load(thumb.getThumbUrl())
                .transform(new CircleTransform())
                .placeholder(R.drawable.placeholder_order_car_photo)
                .error(R.drawable.placeholder_order_car_photo)
                .into(mPhotoView);
    }

    public void setCarTitle(String title) {
        mTitleView.setText(title);
    }

    public void setDistance(String distance) {
        mDistance.setText(distance);
    }

    public void setTimes(String start, String end) {
        // Start and end are joined with an arrow, and the result is passed with the context to
        // SpannedUtils.replaceArrowIcon before being shown.
        String text = start + " → " + end;
        mTimes.setText(SpannedUtils.replaceArrowIcon(getContext(), text));
    }
}
