/*
 * Compact car header that inflates a layout into itself and fills a photo, a title and a plate
 * number. The layout comes from a styleable attribute, with a default layout when none is given.
 * After inflation, Butter Knife binds the three child views. The setters then write into those
 * views, and the photo is loaded by Picasso with a circular crop.
 */
package com.syvafen.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.car.CarPhotos;
import com.syvafen.android.transformation.CircleTransform;
import com.squareup.picasso.Picasso;

public class SmallCarHeaderView extends ConstraintLayout {
    @BindView(R.id.photo_view)
    protected ImageView mPhotoView;
    @BindView(R.id.title_view)
    protected TextView mTitleView;
    @BindView(R.id.plate_number_view)
    protected TextView mPlateNumberView;

    public SmallCarHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmallCarHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmallCarHeaderView);
        // A custom layout must still contain photo_view, title_view and plate_number_view, because
        // these fields are bound from it.
        int layout = a.getResourceId(R.styleable.SmallCarHeaderView_smallCarHeaderLayout, R.layout.view_small_car_info_header);
        // The values are read before recycle, since a TypedArray may not be used after it is
        // recycled.
        a.recycle();

        // Passing this as root attaches the inflated layout to this view before the fields are
        // bound.
        View view = inflate(context, layout, this);
        ButterKnife.bind(this, view);
    }

    public void setCarPhoto(CarPhotos carPhotos) {
        if (carPhotos == null) {
            // A null value shows the placeholder at once and starts no image load.
            mPhotoView.setImageResource(R.drawable.brand_placeholder);
        } else {
            // The placeholder shows while the image loads and stays if the load fails.
            Picasso.get()
                    .load(carPhotos.getThumbUrl())
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.brand_placeholder)
                    .error(R.drawable.brand_placeholder)
                    .into(mPhotoView);
        }
    }

    public void setCarTitle(String title) {
        mTitleView.setText(title);
    }

    public void setCarPlateNumber(String plateNumber) {
        mPlateNumberView.setText(plateNumber);
    }
}
