package com.syvafen.android.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.order.OrderCar;
import com.syvafen.android.drawable.CarMarkerDrawable;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * One drawable, canvas and bitmap are shared by every call, so calls must not overlap; a call with
 * an unchanged size redraws into the same bitmap.
 */
public class MapMarkerHelper {

    private final CarMarkerDrawable mCarMarkerDrawable;
    private final Canvas mCanvas;

    private Bitmap mBitmap;

    public MapMarkerHelper(@NonNull Context context) {
        mCarMarkerDrawable = new CarMarkerDrawable(context);
        mCanvas = new Canvas();
    }

    /**
     * Creates a marker bitmap descriptor for a car result.
     *
     * @param context          the activity context
     * @param openCar          the car (for which to create a marker)
     * @param withHighlight    whether to show the marker highlighted or not (true and false)
     * @param withHighlightTop whether to show the marker highlighted on top of all or not
     * @return a marker bitmap descriptor
     */
    @NonNull
    public BitmapDescriptor createCarIcon(@NonNull Context context, @NonNull OrderCar openCar,
                                          boolean withHighlight, boolean withHighlightTop) {

        // set car marker parameters
        float carMarkerScale = 1f;
        // The top highlighted marker is drawn 1.2 times larger than the others.
        if (withHighlightTop) {
            carMarkerScale = 1.2f;
        }

        mCarMarkerDrawable.setChecked(withHighlight);
        mCarMarkerDrawable.setFocused(withHighlightTop);
        mCarMarkerDrawable.setText(openCar.getDisplayPrice());
        // The checked label style is used only for cars that are both open and instant bookable.
        mCarMarkerDrawable.setStyle(context,
                openCar.isOpen() && openCar.isInstantBookable() ?
                        R.style.MapCheckedLabelTextApp : R.style.MapLabelTextApp);
        mCarMarkerDrawable.setScale(carMarkerScale);

        // build bitmap from drawable and parameters
        float markerWidth = mCarMarkerDrawable.getIntrinsicWidth();
        // The size is read after all setters, so it is the size for this call's text, style and
        // scale.
        float markerHeight = mCarMarkerDrawable.getIntrinsicHeight();

        if (mBitmap == null || mBitmap.getWidth() != markerWidth
                || mBitmap.getHeight() != markerHeight) {
            // Adding 0.5 before the cast rounds to the nearest pixel, e.g. 40.6 becomes 41 and
            // 40.4 becomes 40.
            mBitmap = Bitmap.createBitmap((int) (markerWidth + 0.5f), (int) (markerHeight + 0.5f),
                    Bitmap.Config.ARGB_4444);
        }

        mCanvas.setBitmap(mBitmap);
        // The reused bitmap still holds the previous marker, so it is cleared to transparent
        // first.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mCarMarkerDrawable.draw(mCanvas);

        // create bitmap descriptor from bitmap
        return BitmapDescriptorFactory.fromBitmap(mBitmap);
    }
}
