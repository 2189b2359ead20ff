/*
 * Full-screen pager for a list of image files, one zoomable page per file. Callers build the
 * intent with create, which passes the files as absolute path strings, and onCreate turns them
 * back into File objects for the adapter. The adapter inflates each page lazily, loads it through
 * Picasso and records it by position. This lets onDestroy cancel pending loads and clear every
 * page still attached before the activity goes away.
 */
package com.syvafen.android.presentation.agreement.checkin.photos;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.presentation.common.BaseActivity;
import com.syvafen.android.utils.PhotoUtils;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PhotosViewActivity extends BaseActivity {

    private static final String EXTRA_FILES = "PhotosViewActivity.EXTRA_FILES";

    protected ViewPager mViewPager;

    private PhotoPagerAdapter mAdapter;

    /**
     * Every element must be non-null, since each one is dereferenced to read its absolute path.
     */
    public static Intent create(final Context context, final File[] files) {
        Intent intent = new Intent(context, PhotosViewActivity.class);
        String[] filePaths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            filePaths[i] = files[i].getAbsolutePath();
        }
        intent.putExtra(EXTRA_FILES, filePaths);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_photos_viewer);

        Intent intent = getIntent();

        // The extra is read without a null check, so the activity must be started with an intent
        // from create.
        String[] filePaths = intent.getStringArrayExtra(EXTRA_FILES);
        File[] files = new File[filePaths.length];
        for (int i = 0; i < filePaths.length; i++) {
            files[i] = new File(filePaths[i]);
        }

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mAdapter = new PhotoPagerAdapter(files);
        mViewPager.setAdapter(mAdapter);
        // Keeps two pages on each side of the current one alive. With three photos, for example,
        // all three stay loaded.
        mViewPager.setOffscreenPageLimit(2);
    }

    @Override
    protected void onDestroy() {
        // Release runs before the pager reference is cleared, so pending loads are cancelled while
        // the page views are still reachable.
        mAdapter.release();
        mViewPager = null;
        super.onDestroy();
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        private File[] mFiles;
        /**
         * Indexed by position and holding the view currently inflated there. destroyItem clears
         * its entry, so release reaches every page that is still attached.
         */
        private final ViewGroup[] mViews;
        private LayoutInflater mLayoutInflater;
        private Picasso mPicasso;

        public PhotoPagerAdapter(final File[] files) {
            mFiles = files;
            mViews = new ViewGroup[files.length];
        }

        @Override
        public int getCount() {
            return mFiles.length;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }

        /**
         * For each tracked page, cancels its pending Picasso request and clears its drawable. It
         * then drops the references to the files, Picasso and the inflater.
         */
        public void release() {
            for (View photosView : mViews) {
                if (photosView != null) {
                    PhotoView imageView = (PhotoView) photosView.findViewById(com.stripe.android.R.id.image);
                    if (imageView != null) {
                        if (mPicasso != null) {
                            mPicasso.cancelRequest(imageView);
                        }

                        imageView.setImageDrawable(null);
                    }
                }
            }

            mFiles = null;

            if (mPicasso != null) {
                mPicasso = null;
            }

            mLayoutInflater = null;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // The inflater and the shared Picasso instance are fetched on the first page request
            // and reused for later pages.
            if (mLayoutInflater == null) {
                mLayoutInflater = LayoutInflater.from(container.getContext());
            }

            if (mPicasso == null) {
                mPicasso = Picasso.get();
            }

            File file = mFiles[position];

            // Inflated without attaching; the page is added below, and the returned view is itself
            // the key object that isViewFromObject matches by identity.
            ViewGroup photosView = (ViewGroup) mLayoutInflater.inflate(R.layout.view_photo_viewer, container, false);

            // Recorded so that release can reach this page if it is still attached when the
            // activity is destroyed.
            mViews[position] = photosView;

            PhotoView imageView = (PhotoView) photosView.findViewById(com.stripe.android.R.id.image);
            View progressView = photosView.findViewById(android.R.id.progress);

            PhotoUtils.loadLargePicture(mPicasso, imageView, progressView, Uri.fromFile(file), R.drawable.ic_cobalt_warning_circle_filled);

            container.addView(photosView, 0);

            return photosView;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            // Cancels the page's pending load so a late result does not land in a removed view,
            // and clears its drawable before the view is removed.
            ViewGroup photosView = (ViewGroup) object;
            PhotoView imageView = (PhotoView) photosView.findViewById(com.stripe.android.R.id.image);
            if (imageView != null) {
                if (mPicasso != null) {
                    mPicasso.cancelRequest(imageView);
                }

                imageView.setImageDrawable(null);
            }
            // Clears the slot only if it still holds this view, so a newer page recorded for the
            // same position is not dropped.
            if (mViews[position] == photosView) {
                mViews[position] = null;
            }
            container.removeView(photosView);
        }
    }
}
