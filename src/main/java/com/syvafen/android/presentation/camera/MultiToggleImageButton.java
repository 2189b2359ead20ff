package com.syvafen.android.presentation.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import com.zalnorex.voiturelib.R;

/**
 * An image button that steps through a cycle of states, one image each (the camera's flash modes:
 * off, auto, on). A click moves to the next state; {@link #nextState()} does the same from code.
 * The images come from {@link #setImageIds(int[])} or the layout's {@code imageIds} array.
 */
public class MultiToggleImageButton extends AppCompatImageButton {

    /** Told each time the state changes, by a click or by {@link #setState(int)}. */
    public interface OnStateChangeListener {
        void stateChanged(View view, int state);
    }

    private int[] mImageIds = new int[0];
    private int mState = 0;
    private OnStateChangeListener mOnStateChangeListener;
    private OnClickListener mOnClickListener;

    public MultiToggleImageButton(Context context) {
        this(context, null);
    }

    public MultiToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiToggleImageButton);
        int arrayId = a.getResourceId(R.styleable.MultiToggleImageButton_imageIds, 0);
        a.recycle();
        if (arrayId != 0) {
            TypedArray images = getResources().obtainTypedArray(arrayId);
            int[] ids = new int[images.length()];
            for (int i = 0; i < ids.length; i++) ids[i] = images.getResourceId(i, 0);
            images.recycle();
            setImageIds(ids);
        }
        super.setOnClickListener(view -> {
            nextState();
            if (mOnClickListener != null) mOnClickListener.onClick(view);
        });
    }

    /** A click still moves to the next state first, then calls this listener. */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mOnStateChangeListener = listener;
    }

    /** The images of the states, in order; the state goes back to the first. */
    public void setImageIds(int[] imageIds) {
        mImageIds = imageIds == null ? new int[0] : imageIds.clone();
        mState = 0;
        showState();
    }

    public int getState() {
        return mState;
    }

    /** Moves to a state (kept within the states' count when images are set) and tells the listener. */
    public void setState(int state) {
        mState = mImageIds.length == 0 ? state : Math.floorMod(state, mImageIds.length);
        showState();
        if (mOnStateChangeListener != null) mOnStateChangeListener.stateChanged(this, mState);
    }

    /** Moves to the next state, after the last back to the first; returns the new state. */
    public int nextState() {
        setState(mImageIds.length == 0 ? 0 : mState + 1);
        return mState;
    }

    private void showState() {
        if (mState >= 0 && mState < mImageIds.length) setImageResource(mImageIds[mState]);
    }
}
