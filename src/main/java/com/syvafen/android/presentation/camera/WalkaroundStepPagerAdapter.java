/*
 * Shows each walkaround step's destination photo as one pager page, loaded with Picasso into a
 * PhotoView with a progress indicator. Inflated pages are kept in mViews by position while they
 * are on screen. This lets invalidate drop a file from Picasso's cache and reload a visible page
 * after its photo is replaced. destroyItem forgets a page, and release cancels all pending loads.
 * Tapping a page whose file exists opens it full screen in PhotoViewActivity.
 */
package com.syvafen.android.presentation.camera;

import android.content.Context;
import android.content.Intent;
import androidx.viewpager.widget.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvafen.android.data.model.camera.WalkaroundStep;
import com.syvafen.android.presentation.common.PhotoViewActivity;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.util.PhotoUtils;
import com.facebook.login.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class WalkaroundStepPagerAdapter extends PagerAdapter {

    private static final String TAG = LogUtil.makeLogTag(WalkaroundStepPagerAdapter.class);

    private final Context mContext;
    private final Picasso mPicasso;

    private List<WalkaroundStep> mSteps;

    /**
     * Holds one slot per step and is sized once in the constructor, so the step list must not
     * change size afterwards. A slot holds the inflated page only between instantiateItem and
     * destroyItem.
     */
    private final ViewGroup[] mViews;

    private LayoutInflater mLayoutInflater;

    WalkaroundStepPagerAdapter(Context context, List<WalkaroundStep> steps) {
        mContext = context;
        mPicasso = Picasso.get();
        // A null list is treated as empty, giving zero pages.
        if (steps == null) {
            mSteps = new ArrayList<>();
        } else {
            mSteps = steps;
        }
        mViews = new ViewGroup[mSteps.size()];
    }

    /**
     * Returns null for an out-of-range position rather than throwing, which lets invalidate ignore
     * bad positions.
     */
    File getFile(int position) {
        if (position < 0 || position >= mSteps.size()) {
            return null;
        }
        return mSteps.get(position)
                .getDestinationFile();
    }

    @Override
    public int getCount() {
        return mSteps.size();
    }

    /**
     * Cancels outstanding loads and clears the drawables of live pages, then drops the step list;
     * after this the adapter must not be asked for pages or for its count.
     */
    public void release() {
        for (ViewGroup view : mViews) {
            if (view != null) {
                PhotoView photoView = (PhotoView) view.findViewById(R.id.image);
                if (photoView != null) {
                    mPicasso.cancelRequest(photoView);
                    photoView.setImageDrawable(null);
                }
            }
        }
        mSteps = null;
    }

    public void invalidate(int position) {
        File file = getFile(position);
        if (file == null) {
            return;
        }
        // Picasso's cached copy is dropped even when the page is not live, so the next
        // instantiateItem reads the file fresh.
        mPicasso.invalidate(file);
        ViewGroup view = mViews[position];
        if (view == null) {
            return;
        }
        load(file, (PhotoView) view.findViewById(R.id.image),
                view.findViewById(android.R.id.progress));
    }

    public void invalidate() {
        for (int i = 0, count = getCount(); i < count; i++) {
            invalidate(i);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(container.getContext());
        }

        WalkaroundStep step = mSteps.get(position);
        final File destinationFile = step.getDestinationFile();

        ViewGroup layout =
                (ViewGroup) mLayoutInflater.inflate(2131558800, container,
                        false);
        // Recorded so that invalidate and release can reach this page.
        mViews[position] = layout;

        PhotoView imageView = (PhotoView) layout.findViewById(R.id.image);
        imageView.setZoomable(false);
        // The click opens the full-screen viewer only when the photo exists; for a step not yet
        // photographed it does nothing.
        imageView.setOnClickListener(v -> {
            if (destinationFile.exists()) {
                Intent intent = PhotoViewActivity.Companion.create(mContext, destinationFile);
                mContext.startActivity(intent);
            }
        });
        load(destinationFile, imageView, layout.findViewById(android.R.id.progress));

        container.addView(layout, 0);
        return layout;
    }

    private void load(File file, ImageView imageView, View progressView) {
        // The image stays invisible behind the progress view until PhotoUtils handles the load
        // result. A missing file skips Picasso and goes straight to PhotoUtils.onError.
        progressView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.INVISIBLE);

        if (file.exists()) {
            RequestCreator creator = mPicasso.load(file)
                    .fit()
                    .centerInside();
            PhotoUtils.loadPicture(creator, imageView, progressView, 2131231084);
        } else {
            PhotoUtils.onError(imageView, progressView, 2131231084);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The pending load is cancelled before the slot is cleared, so a late result does not land
        // on a removed view.
        ImageView imageView = (ImageView) mViews[position].findViewById(R.id.image);
        if (imageView != null) {
            mPicasso.cancelRequest(imageView);
        }
        mViews[position] = null;
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
