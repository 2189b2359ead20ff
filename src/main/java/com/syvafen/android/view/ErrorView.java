/*
 * A vertical panel that shows a message, an optional error code and an optional action button for
 * a failed or empty state. Its children are inflated lazily by the first setter that needs them,
 * using the small or full layout chosen by attributes, and are then bound by ButterKnife. In the
 * layout editor they are inflated at once so a preview appears. setError(Throwable) turns the
 * throwable into text and offers retry only for network-style failures, while the other setters
 * take text directly. All button clicks go through one listener field, which can be replaced at
 * any time.
 */
package com.syvafen.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.exception.ServerException;
import com.syvafen.android.util.ErrorMessageUtils;
import com.syvafen.android.util.LogUtil;

import java.io.IOException;

public class ErrorView extends LinearLayout {
    private static final String TAG = LogUtil.makeLogTag(ErrorView.class);
    private final boolean mHideDrawable;
    private final boolean mSmallLayout;

    @BindView(android.R.id.text1)
    public TextView mTextView;

    @BindView(android.R.id.text2)
    public TextView mErrorCodeView;

    @BindView(android.R.id.button1)
    public Button mActionButton;

    private OnActionClickListener mOnActionClickListener;

    /**
     * This field is set only by setError(Throwable); the text-based setters leave it untouched, so
     * hasError reflects the last throwable passed in.
     */
    public Throwable mError;

    public ErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ErrorView, defStyleAttr, 0);
        mHideDrawable = a.getBoolean(R.styleable.ErrorView_errorHideDrawable, false);
        mSmallLayout = a.getBoolean(R.styleable.ErrorView_errorSmallLayout, false);
        a.recycle();

        if (isInEditMode()) {
            inflateContent();
        }
    }

    /**
     * A null error only clears the field; the views keep showing whatever was bound before.
     */
    public void setError(Throwable error) {
        mError = error;
        if (mError != null) {
            if (getChildCount() == 0) {
                inflateContent();
            }
            bindError(mError);
        }
    }

    public void setError(CharSequence message, @StringRes int action, final OnActionClickListener onActionClickListener) {
        if (getChildCount() == 0) {
            inflateContent();
        }

        // The button shows only when both a listener and a nonzero string id are given. For
        // example, a listener with action 0 hides the button but still becomes the click target.
        boolean hasAction = onActionClickListener != null && action != 0;
        mTextView.setText(message);
        if (hasAction) {
            mActionButton.setVisibility(VISIBLE);
            mActionButton.setText(action);
        } else {
            mActionButton.setVisibility(GONE);
        }
        setOnActionClickListener(onActionClickListener);
    }

    public void setErrorCode(CharSequence errorCode) {
        if (getChildCount() == 0) {
            inflateContent();
        }

        mErrorCodeView.setText(errorCode);
        // Null or empty codes hide the view, so no blank line is left.
        mErrorCodeView.setVisibility(TextUtils.isEmpty(errorCode) ? GONE : VISIBLE);
    }

    public boolean hasError() {
        return mError != null;
    }

    public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
        mOnActionClickListener = onActionClickListener;

    }

    private void inflateContent() {
        // Inflation attaches the children to this view, which is why getChildCount() == 0 serves
        // as the not-yet-inflated check in every setter.
        LayoutInflater.from(getContext()).inflate(mSmallLayout ? R.layout.view_error_small : R.layout.view_error, this);
        ButterKnife.bind(this, this);

        if (mHideDrawable) {
            mTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            mTextView.setCompoundDrawablePadding(0);
        }

        // The listener field is read at click time, so setOnActionClickListener takes effect
        // whether it is called before or after inflation.
        mActionButton.setOnClickListener(view -> {
            if (mOnActionClickListener != null) {
                mOnActionClickListener.onActionClick();
            }
        });
    }

    private void bindError(Throwable error) {
        // A ServerException is excluded even if it is also an IOException, so only other I/O
        // failures get the retry button.
        boolean isNetworkError = !(error instanceof ServerException) && (error instanceof IOException);
        mTextView.setText(ErrorMessageUtils.getErrorMessage(getContext(), error));
        mActionButton.setVisibility(isNetworkError ? VISIBLE : GONE);
        mActionButton.setText(R.string.shared_retry);
    }

    public void setEmptyText(CharSequence text) {
        setEmptyText(text, 0);
    }

    public void setEmptyText(CharSequence text, @DrawableRes int topDrawable) {
        if (getChildCount() == 0) {
            inflateContent();
        }

        mTextView.setText(text);
        // Passing 0 as the drawable id clears every compound drawable on the message text.
        mTextView.setCompoundDrawablesWithIntrinsicBounds(0, topDrawable, 0, 0);
        mActionButton.setVisibility(GONE);
    }

    public interface OnActionClickListener {
        void onActionClick();
    }
}
