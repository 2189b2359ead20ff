/*
 * Custom form row showing a title, a current text with a hint, optional left and right icons and a
 * progress indicator that can replace the right icon. The constructor inflates the child layout
 * and reads the styled attributes into fields, but touches no child views; onFinishInflate binds
 * the children and copies those stored values into them. Setters follow the same split: they
 * always store the value and push it to a view only if that view is already bound, so values set
 * earlier are applied by onFinishInflate.
 */
package com.syvafen.android.view.order;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalnorex.voiturelib.R;

public class OrderFormView extends RelativeLayout {

    @BindView(android.R.id.text1) protected TextView mTitleView;
    @BindView(android.R.id.text2) protected TextView mTextView;

    @BindView(android.R.id.icon1) protected ImageView mDrawableLeftView;
    @BindView(android.R.id.icon2) protected ImageView mDrawableRightView;

    @BindView(android.R.id.progress) protected View mProgressBar;

    /**
     * A resource id of 0 means the attribute was absent, and onFinishInflate then hides that icon.
     */
    private final int mDrawableLeftResId;
    private final int mDrawableRightResId;

    private CharSequence mHintString;
    private CharSequence mTextString;
    private final CharSequence mTitleString;

    /**
     * Starts false, so the right icon stays hidden even when orderFormIconRight is set, until
     * setRightDrawableVisible(true) is called.
     */
    private boolean mRightDrawableVisible;
    private OnClickListener mOnRightIconClickListener;

    /**
     * Set at once by setLoading, while the matching view change is only posted, so
     * setRightDrawableVisible sees the new state right away.
     */
    private boolean mIsLoading;

    public OrderFormView (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrderFormView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setGravity(Gravity.CENTER_VERTICAL);

        // Children are added before the attributes are read; the layout must hold all five ids
        // bound below.
        inflate(context);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OrderFormView);
        mDrawableLeftResId = a.getResourceId(R.styleable.OrderFormView_orderFormIconLeft, 0);
        mDrawableRightResId = a.getResourceId(R.styleable.OrderFormView_orderFormIconRight, 0);
        mTitleString = a.getString(R.styleable.OrderFormView_orderFormTitle);
        mTextString = a.getString(R.styleable.OrderFormView_orderFormCurrentText);
        mHintString = a.getString(R.styleable.OrderFormView_orderFormHint);
        a.recycle();
    }

    /**
     * Subclasses may supply another layout here, but it must keep the same ids for binding to
     * succeed.
     */
    protected void inflate(Context context) {
        inflate(context, R.layout.view_order_form, this);
    }

    public void setText(CharSequence s) {
        mTextString = s;
        if (mTextView != null) {
            mTextView.setText(mTextString);
        }
    }

    /**
     * Reads the bound view rather than mTextString, so it needs onFinishInflate to have run.
     */
    public CharSequence getText() {
        return mTextView.getText();
    }

    public void setLoading(final boolean loading) {
        mIsLoading = loading;
        // Visibility changes go through the view's message queue and run later on the UI thread.
        post(() -> {
            if (loading) {
                mProgressBar.setVisibility(VISIBLE);
                // INVISIBLE rather than GONE keeps the icon's space, so the row does not shift
                // while loading.
                mDrawableRightView.setVisibility(INVISIBLE);
            } else {
                mProgressBar.setVisibility(GONE);
                // Brings back whatever visibility was last requested; e.g.
                // setRightDrawableVisible(true) while loading leaves the icon hidden, then
                // setLoading(false) shows it.
                mDrawableRightView.setVisibility(mRightDrawableVisible ? VISIBLE : GONE);
            }
        });
    }

    public void setOnRightIconClickListener(OnClickListener onRightIconClickListener) {
        mOnRightIconClickListener = onRightIconClickListener;
        if (mDrawableRightView != null) {
            mDrawableRightView.setOnClickListener(mOnRightIconClickListener);
        }
    }

    public void setRightDrawableVisible(boolean rightDrawableVisible) {
        mRightDrawableVisible = rightDrawableVisible;
        // While loading, only the flag is stored; the posted branch of setLoading applies it when
        // loading ends.
        if (mDrawableRightView != null && !mIsLoading) {
            mDrawableRightView.setVisibility(mRightDrawableVisible ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this, this);

        if (mDrawableLeftResId != 0) {
            mDrawableLeftView.setImageResource(mDrawableLeftResId);
            mDrawableLeftView.setVisibility(VISIBLE);
        } else {
            mDrawableLeftView.setVisibility(GONE);
        }

        // With no right icon resource the view is hidden regardless of mRightDrawableVisible.
        if (mDrawableRightResId != 0) {
            mDrawableRightView.setImageResource(mDrawableRightResId);
            mDrawableRightView.setVisibility(mRightDrawableVisible ? VISIBLE : GONE);
        } else {
            mDrawableRightView.setVisibility(GONE);
        }
        // Applies a listener given before binding; it may still be null.
        mDrawableRightView.setOnClickListener(mOnRightIconClickListener);

        mTitleView.setText(mTitleString);
        mTextView.setText(mTextString);
        mTextView.setHint(mHintString);
    }

    public void setHint(String hint) {
        mHintString = hint;
        if (mTextView != null) {
            mTextView.setHint(mHintString);
        }
    }
}
