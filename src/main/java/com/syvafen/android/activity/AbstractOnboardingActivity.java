/*
 * Drives a paged onboarding screen whose pages come from the subclass's item list. onCreate
 * resolves each item's color once and hands the same list to a pager adapter, which inflates one
 * page per item, so color index i and page i always match. While the user swipes, the page
 * listener blends the window background between neighbouring page colors. It also swaps Next for
 * Finish on the last page and then calls the onPageChanged hook. Next advances the pager by one
 * page and Finish closes the activity.
 */
package com.syvafen.android.activity;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.syvafen.android.R;
import com.syvafen.android.util.BulletTextUtils;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public abstract class AbstractOnboardingActivity extends BaseActivity {

    @BindView(R.id.view_pager) protected ViewPager mViewPager;
    @BindView(R.id.circle_indicator) protected CircleIndicator mCircleIndicator;
    @BindView(R.id.action_finish) protected View mActionFinish;
    @BindView(R.id.action_next) protected View mActionNext;

    private OnboardingAdapter mOnboardingAdapter;
    /**
     * Resolved ARGB colors, one per page in item order, read by the scroll callback.
     */
    private int[] mColors;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onboarding);

        final List<OnboardingItem> items = getOnboardingItems();
        // Colors are resolved here once, so the scroll callback, which fires repeatedly during a
        // swipe, only does array lookups.
        mColors = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            final OnboardingItem item = items.get(i);
            mColors[i] = ContextCompat.getColor(this, item.getColorResId());
        }

        mOnboardingAdapter = new OnboardingAdapter(this, items);

        mViewPager.setAdapter(mOnboardingAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            private final ArgbEvaluator mEvaluator = new ArgbEvaluator();
            // Starts at 0, the first page, and is used only to detect leaving the last page so
            // that Next can be restored.
            private int mPreviousPosition;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // There is no following page to blend towards, and position + 1 would run past the
                // array. An empty list also returns here, since length - 1 is -1.
                if (position >= mColors.length - 1) {
                    return;
                }
                final int a = mColors[position + 1];
                final int b = mColors[position];

                // Blend the background between the current and next page colors
                final int color = (int) mEvaluator.evaluate(positionOffset, b, a);
                // The decor view sits behind the pages, so the whole window changes color. For
                // example, offset 0.25 between pages 0 and 1 gives a color a quarter of the way
                // from page 0's color to page 1's.
                getWindow().getDecorView().setBackgroundColor(color);
            }

            @Override
            public void onPageSelected(final int position) {
                // Visibility is touched only when entering or leaving the last page, so moves
                // between middle pages change nothing. With three pages, selecting 2 shows Finish,
                // and going back to 1 (previous 2) shows Next again.
                if (position == mOnboardingAdapter.getCount() - 1) {
                    mActionNext.setVisibility(View.GONE);
                    mActionFinish.setVisibility(View.VISIBLE);
                } else if (mPreviousPosition == mOnboardingAdapter.getCount() - 1) {
                    mActionNext.setVisibility(View.VISIBLE);
                    mActionFinish.setVisibility(View.GONE);
                }
                mPreviousPosition = position;
                // Subclass hook, called after the buttons are already updated for the new page.
                onPageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(final int state) { }
        });

        // Linked after the adapter is set so the indicator can draw one dot per page.
        mCircleIndicator.setViewPager(mViewPager);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.action_next)
    public void onNextClick() {
        // Next is hidden on the last page, so this normally moves on from an earlier page;
        // ViewPager itself clamps an index past the last page.
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.action_finish)
    public void onFinishClick() {
        finish();
    }

    /**
     * Called once from onCreate. The order of the returned items sets the page order, the dot
     * order and the background color sequence.
     */
    protected abstract List<OnboardingItem> getOnboardingItems();

    /**
     * Does nothing by default; receives the newly selected page index.
     */
    protected void onPageChanged(final int position) { }

    /**
     * Builds each page on demand from the shared item list. The inflated view is itself the page
     * key, which is why isViewFromObject compares by identity.
     */
    static class OnboardingAdapter extends PagerAdapter {

        private final LayoutInflater mLayoutInflater;
        private final List<OnboardingItem> mOnboardingItems;

        public OnboardingAdapter(final Context context, final List<OnboardingItem> onboardingItems) {
            mLayoutInflater = LayoutInflater.from(context);
            mOnboardingItems = onboardingItems;
        }

        @Override
        public Object instantiateItem(final View container, final int position) {
            final View view = createView(position, container);

            ((ViewPager) container).addView(view, 0);

            return view;
        }

        /**
         * Removes the same view object that instantiateItem returned for this position.
         */
        @Override
        public void destroyItem(final View container, final int position, final Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        private View createView(final int position, final View container) {
            // The pager is passed for layout params with attach set to false, because
            // instantiateItem adds the view itself.
            final View view = mLayoutInflater.inflate(R.layout.item_onboarding, (ViewGroup) container, false);
            bind(view, mOnboardingItems.get(position));
            return view;
        }

        private void bind(final View view, final OnboardingItem item) {
            final ImageView imageView = (ImageView) view.findViewById(R.id.image);
            final TextView titleView = (TextView) view.findViewById(android.R.id.title);
            final TextView messageView = (TextView) view.findViewById(android.R.id.message);

            imageView.setImageResource(item.getDrawableResId());

            final Context context = view.getContext();
            messageView.setText(BulletTextUtils.makeBulletList(context, item.getMessageResId()));
            // Items of the image-title subtype get a title with an inline drawable; every other
            // item shows the plain title string.
            final CharSequence title = item instanceof ImageTitleOnboardingItem
                    ? buildImageTitle(context, (ImageTitleOnboardingItem) item)
                    : context.getString(item.getTitleResId());
            titleView.setText(title);
        }

        // Appends a placeholder character to the title and replaces it with the title drawable
        private CharSequence buildImageTitle(final Context context, final ImageTitleOnboardingItem item) {
            final String text = context.getString(item.getTitleResId()) + " \u2022";
            final SpannableString spannableString = new SpannableString(text);
            final Drawable drawable = ContextCompat.getDrawable(context, item.getDrawableTitleResId());
            // ImageSpan draws within the drawable's bounds, which default to empty, so they are
            // set to the intrinsic size first or nothing would show.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            final ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
            // The span covers only the last character, the bullet after the space, so the title
            // text stays readable and the drawable appears after it.
            spannableString.setSpan(imageSpan, spannableString.length() - 1, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        @Override
        public int getCount() {
            return mOnboardingItems.size();
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }
    }

    /**
     * An item whose title also carries a drawable; the adapter checks for this type when it binds
     * the title.
     */
    protected static class ImageTitleOnboardingItem extends OnboardingItem {

        private int mDrawableTitleResId;

        @DrawableRes
        public int getDrawableTitleResId() {
            return mDrawableTitleResId;
        }

        protected ImageTitleOnboardingItem() {
            super(0, 0, 0, 0);
        }
    }

    /**
     * One page's resource ids: title and message strings, the illustration and the background
     * color.
     */
    public static class OnboardingItem {

        private final int mTitleResId;
        private final int mMessageResId;
        private final int mDrawableResId;
        private final int mColorResId;

        public OnboardingItem(@StringRes final int titleResId,
                              @StringRes final int messageResId,
                              @DrawableRes final int drawableResId,
                              @ColorRes final int colorResId) {
            mTitleResId = titleResId;
            mMessageResId = messageResId;
            mDrawableResId = drawableResId;
            mColorResId = colorResId;
        }

        @StringRes
        public int getTitleResId() {
            return mTitleResId;
        }

        @StringRes
        public int getMessageResId() {
            return mMessageResId;
        }

        @DrawableRes
        public int getDrawableResId() {
            return mDrawableResId;
        }

        @ColorRes
        public int getColorResId() {
            return mColorResId;
        }
    }
}
