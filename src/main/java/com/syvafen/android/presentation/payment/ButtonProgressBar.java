/*
 * Swaps a button for a timed progress display. startAnim hides the button and fills the bar in two
 * chained animations, and showButton stops them and brings the button back enabled. Enabling and
 * click listeners set on this view are forwarded to the inner button.
 */
package com.syvafen.android.presentation.payment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

public class ButtonProgressBar extends FrameLayout {

    @BindView(android.R.id.progress)
    protected ProgressBar mProgressBar;

    @BindView(2131361889)
    protected TextView mTextView;

    @BindView(2131361888)
    protected Button mButton;

    private ObjectAnimator animStart;
    private ObjectAnimator animEnd;

    public ButtonProgressBar(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public ButtonProgressBar(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        ButterKnife.bind(inflate(getContext(), 2131558751, this));

        // Durations are 10 * power * 10 ms, so 0 to 90 takes 3000 ms and 90 to 100 then takes 7000
        // ms, which slows the bar near the end.
        animStart = buildObjectAnimator(0, 90, 30);
        animEnd = buildObjectAnimator(90, 100, 70);
    }

    public void startAnim() {
        // Dropping the previous update listener keeps repeated calls from stacking listeners that
        // would each start animEnd.
        animStart.removeAllUpdateListeners();
        animStart.cancel();
        animEnd.cancel();
        mProgressBar.setProgress(0);
        animStart.addUpdateListener(animation -> {
            int val = (int) animation.getAnimatedValue();
            mProgressBar.setProgress(val);
            // Reaching 90, the end value of animStart, hands over to the slower final stretch.
            if (val == 90) {
                animEnd.start();
            }
        });
        mProgressBar.setVisibility(VISIBLE);
        mTextView.setVisibility(VISIBLE);
        mButton.setVisibility(INVISIBLE);
        animStart.start();
    }

    private ObjectAnimator buildObjectAnimator(int startValue, int endValue, int power) {
        ObjectAnimator animator = ObjectAnimator.ofInt(mProgressBar, "progress", new int[]{startValue, endValue})
                .setDuration(10 * power * 10);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        return animator;
    }

    @Override
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        mButton.setEnabled(enabled);
    }

    public void setButtonText(String text) {
        mButton.setText(text);
    }

    public void showButton() {
        animStart.removeAllListeners();
        animStart.cancel();
        animEnd.cancel();
        mProgressBar.setVisibility(INVISIBLE);
        mTextView.setVisibility(INVISIBLE);
        mButton.setVisibility(VISIBLE);
        // The button is re-enabled here regardless of what setEnabled set before.
        mButton.setEnabled(true);
    }

    /**
     * Only the inner button gets the listener, so taps elsewhere in the frame, such as on the
     * progress text, are not delivered.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        mButton.setOnClickListener(onClickListener);
    }
}
