/*
 * Owns the camera screen's views and switches them between live capture and review of a taken
 * photo. A single click listener dispatches the shutter, cancel, retake and done buttons to
 * ActionListener by view id, and retake also returns the screen to photo mode. As the autofocus
 * listener, it converts the -1000..1000 focus grid into ring pixels and places the focus ring
 * drawable over that area. It fades the ring in when focusing starts and out when it ends.
 */
package com.syvafen.android.presentation.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.android.R;
import com.github.chrisbanes.photoview.PhotoView;

public class UIController implements CameraController.OnAutoFocusListener {

    private View mLivePreview;
    private PhotoView mReviewPreview;
    private TextView mInstructionTextView;
    private MultiToggleImageButton mFlashModeButton;
    private View mShutterButton;
    private View mBottomBarIntentReview;
    private ActionListener mActionListener;
    private ImageView mFocusRing;
    private Rect mTempRect = new Rect();

    public interface ActionListener {
        void onShutterClick();

        void onRetakeClick();

        void onDoneClick();

        void onCancelClick();
    }

    /**
     * The view passed in must contain every id looked up here. The flash button is the same view
     * that FlashModeController drives.
     */
    public UIController(View cameraControlView, ActionListener actionListener) {
        mActionListener = actionListener;
        mLivePreview = cameraControlView.findViewById(R.id.camera_live_preview);
        mReviewPreview = (PhotoView) cameraControlView.findViewById(R.id.camera_review_preview);
        mBottomBarIntentReview = cameraControlView.findViewById(R.id.camera_bottom_bar_intent_review);
        mFocusRing = (ImageView) cameraControlView.findViewById(R.id.camera_focus_ring);
        mInstructionTextView = (TextView) cameraControlView.findViewById(R.id.camera_instruction);
        mFlashModeButton = (MultiToggleImageButton) cameraControlView.findViewById(R.id.button_camera_preview_flash_modes);
        mShutterButton = cameraControlView.findViewById(R.id.button_camera_bottom_shutter);
        mShutterButton.setOnClickListener(mOnClickListener);

        cameraControlView.findViewById(R.id.button_camera_bottom_cancel)
            .setOnClickListener(mOnClickListener);

        cameraControlView.findViewById(R.id.button_camera_bottom_retake)
            .setOnClickListener(mOnClickListener);

        cameraControlView.findViewById(R.id.button_camera_bottom_done)
            .setOnClickListener(mOnClickListener);
    }

    /**
     * Sets main instruction for the user depending on the current step
     *
     * @param instruction Instruction text
     * @param iconRes Instruction icon resource, 0 for none
     */
    public void setInstruction(CharSequence instruction, int iconRes) {
        // The instruction is hidden only when there is neither text nor an icon. An icon alone
        // still shows, drawn above the text.
        if (TextUtils.isEmpty(instruction) && iconRes == 0) {
            mInstructionTextView.setVisibility(View.GONE);
        } else {
            mInstructionTextView.setVisibility(View.VISIBLE);
            mInstructionTextView.setText(instruction);
            mInstructionTextView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        }
    }

    /**
     * @param reviewBitmap The review photo
     */
    public void switchToReviewMode(Bitmap reviewBitmap) {
        // Review shows the bitmap in the zoomable PhotoView with the done/retake bar, and hides
        // the capture controls. INVISIBLE keeps the layout space of the shutter and live preview.
        mReviewPreview.setImageBitmap(reviewBitmap);
        mReviewPreview.setVisibility(View.VISIBLE);
        mBottomBarIntentReview.setVisibility(View.VISIBLE);

        mShutterButton.setVisibility(View.INVISIBLE);
        mLivePreview.setVisibility(View.INVISIBLE);
        mInstructionTextView.setVisibility(View.GONE);
        mFlashModeButton.setVisibility(View.GONE);
    }

    public void switchToPhotoMode() {
        // Clearing the bitmap drops the review image's reference when leaving review.
        mReviewPreview.setImageBitmap(null);
        mReviewPreview.setVisibility(View.GONE);
        mBottomBarIntentReview.setVisibility(View.GONE);

        mShutterButton.setVisibility(View.VISIBLE);
        mLivePreview.setVisibility(View.VISIBLE);
        mInstructionTextView.setVisibility(View.VISIBLE);
        mFlashModeButton.setVisibility(View.VISIBLE);
    }

    public void setShutterButtonEnabled(boolean enabled) {
        mShutterButton.setEnabled(enabled);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            if (viewId == R.id.button_camera_bottom_shutter) {
                mActionListener.onShutterClick();
            } else if (viewId == R.id.button_camera_bottom_cancel) {
                mActionListener.onCancelClick();
            } else if (viewId == R.id.button_camera_bottom_retake) {
                // Retake notifies the listener first, then restores the capture views. The other
                // buttons leave view switching to the listener.
                mActionListener.onRetakeClick();
                switchToPhotoMode();
            } else if (viewId == R.id.button_camera_bottom_done) {
                mActionListener.onDoneClick();
            }
        }
    };

    @Override
    public void onAutoFocusStart(Rect focusRect) {
        final Rect centerRect;
        // Without a focus area, the ring covers the whole drawing rect of the live preview.
        if (focusRect == null) {
            mLivePreview.getDrawingRect(mTempRect);
            centerRect = mTempRect;
        } else {
            transformRect(focusRect, mTempRect);
            centerRect = mTempRect;
        }

        // Bounds and animation are posted to the ring's UI thread queue. centerRect is the shared
        // mTempRect, so the runnable reads whatever values it holds when it runs.
        mFocusRing.post(new Runnable() {
            @Override
            public void run() {
                mFocusRing.getDrawable().setBounds(centerRect);
                mFocusRing.animate()
                    .alpha(1f)
                    .setDuration(200);
            }
        });
    }

    private void transformRect(Rect fromRect, Rect toRect) {
        toRect.left = transformForView(fromRect.left, mFocusRing.getWidth());
        toRect.top = transformForView(fromRect.top, mFocusRing.getHeight());
        toRect.right = transformForView(fromRect.right, mFocusRing.getWidth());
        toRect.bottom = transformForView(fromRect.bottom, mFocusRing.getHeight());
    }

    @Override
    public void onAutoFocusEnd() {
        // The ring fades out with the default animation duration and keeps its bounds until the
        // next focus start.
        mFocusRing.animate()
            .alpha(0f);
    }

    private int transformForView(float value, int measure) {
        // This is the inverse of CameraPreview's mapping: -1000 gives 0 and 1000 gives measure.
        // Example: -92 on a 1080-wide ring gives (908/2000)*1080 = 490.
        return (int) ((value + 1000) / 2000 * measure);
    }
}
