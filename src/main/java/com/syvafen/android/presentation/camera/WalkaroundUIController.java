/*
 * Drives the walkaround camera's on-screen controls. It forwards shutter taps to the activity's
 * ActionListener and switches between an animated car showcase overlay and the camera controls.
 * During capture it cross-fades a progress view with the step instruction, and it animates a focus
 * ring in response to CameraController auto-focus callbacks. Focus areas arrive in camera
 * coordinates and are mapped onto the focus ring view's pixels before being applied as the ring
 * drawable's bounds.
 */
package com.syvafen.android.presentation.camera;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.syvafen.android.R;
import com.syvafen.android.util.LogUtil;

class WalkaroundUIController implements CameraController.OnAutoFocusListener {

    private static final String TAG = LogUtil.makeLogTag(WalkaroundUIController.class);

    /**
     * Reused for every focus event; the runnable posted in onAutoFocusStart reads it when that
     * runnable runs, not when it is posted.
     */
    private final Rect mTempRect;
    private final ImageView mFocusRing;
    private final ImageView mInstructionView;
    private final View mProgressView;
    private final View mRetakeInstructionView;
    private final View mShowCaseView;
    private final View mShutterButton;
    private final View mFlashToggleView;
    private final CarShowPointOfViewDrawable mCarShowDrawable;

    private final UIController.ActionListener mActionListener;

    WalkaroundUIController(View root, UIController.ActionListener actionListener) {
        mTempRect = new Rect();
        mActionListener = actionListener;

        mFocusRing = (ImageView) root.findViewById(R.id.focus_ring);
        mInstructionView = (ImageView) root.findViewById(R.id.instruction);
        mProgressView = root.findViewById(android.R.id.progress);
        mRetakeInstructionView = root.findViewById(android.R.id.text2);
        mShowCaseView = root.findViewById(R.id.show_case);
        mFlashToggleView = root.findViewById(R.id.flash_toggle);

        mShutterButton = root.findViewById(R.id.shutter_button);
        mShutterButton.setOnClickListener(v -> {
            if (v.getId() == R.id.shutter_button) {
                mActionListener.onShutterClick();
            }
        });

        View closeButton = root.findViewById(R.id.close_button);
        // Closing the showcase brings back the camera controls.
        closeButton.setOnClickListener(v -> setCarShowVisible(false));

        ImageView handView = (ImageView) root.findViewById(android.R.id.icon);
        mCarShowDrawable = new CarShowPointOfViewDrawable(root.getContext());
        handView.setImageDrawable(mCarShowDrawable);
    }

    /**
     * The showcase and the camera controls are exclusive: one set is VISIBLE while the other is
     * GONE. The showcase animation runs only while the showcase is shown.
     */
    void setCarShowVisible(boolean visible) {
        int carShowVisibility = visible ? View.VISIBLE : View.GONE;
        int cameraVisibility = visible ? View.GONE : View.VISIBLE;

        if (visible) {
            mCarShowDrawable.start();
        } else {
            mCarShowDrawable.stop();
        }

        mShowCaseView.setVisibility(carShowVisibility);
        mFocusRing.setVisibility(cameraVisibility);
        mInstructionView.setVisibility(cameraVisibility);
        mShutterButton.setVisibility(cameraVisibility);
        mProgressView.setVisibility(cameraVisibility);
        mFlashToggleView.setVisibility(cameraVisibility);
    }

    void setRetakeInstructionVisible(boolean visible) {
        mRetakeInstructionView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void setInstruction(Drawable image) {
        mInstructionView.setImageDrawable(image);
    }

    /**
     * Cross-fades over 200 ms: while loading, the progress view fades in and the instruction fades
     * out, and false reverses this. Only alpha changes; visibility is left as it is.
     */
    public void setLoading(boolean value) {
        mProgressView.animate()
                .alpha(value ? 1.f : 0.f)
                .setDuration(200);
        mInstructionView.animate()
                .alpha(value ? 0.f : 1.f)
                .setDuration(200);
    }

    void setShutterButtonEnabled(boolean enabled) {
        mShutterButton.setEnabled(enabled);
    }

    @Override
    public void onAutoFocusStart(Rect rect) {
        Rect boundsRect;
        // A null rect means no focus area was given, so the ring covers its whole view; otherwise
        // the camera rectangle is mapped into view pixels.
        if (rect == null) {
            mFocusRing.getDrawingRect(mTempRect);
            boundsRect = mTempRect;
        } else {
            transformRect(rect, mTempRect);
            boundsRect = mTempRect;
        }
        // The bounds and the fade-in are applied through post, so they run on the view's UI
        // thread.
        mFocusRing.post(() -> {
            mFocusRing.getDrawable()
                    .setBounds(boundsRect);
            mFocusRing.animate()
                    .alpha(1.f)
                    .setDuration(200);
        });
    }

    private void transformRect(Rect source, Rect dest) {
        dest.left = transformForView(source.left, mFocusRing.getWidth());
        dest.top = transformForView(source.top, mFocusRing.getHeight());
        dest.right = transformForView(source.right, mFocusRing.getWidth());
        dest.bottom = transformForView(source.bottom, mFocusRing.getHeight());
    }

    @Override
    public void onAutoFocusEnd() {
        // Fades the ring out once focusing ends; its bounds stay as they were.
        mFocusRing.post(() -> mFocusRing.animate()
                .alpha(0.f)
                .setDuration(200));
    }

    // Maps a camera focus coordinate (-1000..1000) to a view pixel position
    private int transformForView(float coord, int dimen) {
        // Example: with a dimension of 800, -1000 maps to 0 and 0 maps to 400. 500 maps to 600,
        // since (500 + 1000) / 2000 = 0.75 and 0.75 × 800 = 600.
        float viewRange = 2000.f;
        float ratio = (coord + viewRange / 2) / viewRange;
        return (int) (ratio * dimen);
    }
}
