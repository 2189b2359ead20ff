/*
 * Supplies a ViewPager with one ImageView page per car photo, created on demand and removed when
 * the pager destroys it. The cropped mode centre-crops the large thumbnail; the uncropped mode
 * fits the full photo inside the page. When the chosen URL is empty the full URL is used, and a
 * page with no URL at all stays blank.
 */
package com.syvafen.android.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;
import com.syvafen.android.data.model.car.CarPhotos;

import java.util.List;

/**
 * Pages of car photos, one ImageView each. A cropped page (a slideshow inside a card) fills its
 * frame with the large thumbnail; an uncropped page (the full-screen slideshow) shows the whole
 * photo at full size.
 */
public class CarPhotosAdapter extends PagerAdapter {

    private final List<CarPhotos> mCarPhotos;
    private final boolean mCropped;

    public CarPhotosAdapter(List<CarPhotos> carPhotos, boolean cropped) {
        mCarPhotos = carPhotos;
        mCropped = cropped;
    }

    @Override
    public int getCount() {
        return mCarPhotos.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page is its own key, because instantiateItem returns the ImageView it added.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(mCropped ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        CarPhotos photos = mCarPhotos.get(position);
        // In cropped mode, a missing large thumbnail falls back to the full photo; in uncropped
        // mode, the fallback reads the same URL again.
        String url = mCropped ? photos.getThumbLargeUrl() : photos.getUrl();
        if (TextUtils.isEmpty(url)) {
            url = photos.getUrl();
        }
        if (!TextUtils.isEmpty(url)) {
            Picasso.get().load(Uri.parse(url)).into(imageView);
        }
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // This removes exactly the view that instantiateItem added for this page.
        container.removeView((View) object);
    }
}
