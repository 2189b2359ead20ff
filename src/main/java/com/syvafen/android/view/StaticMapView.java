/*
 * Linear layout holding a map image and an optional description line.
 */
package com.syvafen.android.view;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.zalnorex.voiturelib.R;

public class StaticMapView extends ForegroundLinearLayout {

    @BindView(R.id.map_view)
    protected ImageView mMapView;

    @BindView(R.id.description_view)
    protected TextView mDescriptionView;

    public void setDescription(String description) {
        // A null description hides the view, while any other string, even an empty one, is shown.
        if (description == null) {
            mDescriptionView.setVisibility(GONE);
        }
        else {
            mDescriptionView.setText(description);
            mDescriptionView.setVisibility(VISIBLE);
        }
    }

    protected StaticMapView() {
        super(null, null);
    }
}
