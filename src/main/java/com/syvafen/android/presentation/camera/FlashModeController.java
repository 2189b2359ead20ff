/*
 * Drives the flash-mode toggle button from the list of modes the camera supports.
 * setSupportedFlashModes filters the fixed off, auto, on order down to the supported modes and
 * gives the button one icon per remaining mode. It hides the button when none remain and tells the
 * listener the first supported mode right away. Each click advances the button state, and that
 * state index is mapped back to the nth supported mode before FlashModeListener is called.
 */
package com.syvafen.android.presentation.camera;

import android.hardware.Camera;
import android.view.View;

import com.syvafen.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Controller used to handle flash mode clicks & state icons/drawables
 *
 * It will :
 * <ul>
 *     <li>Init the flash mode button with state set associated to that</li>
 *     <li>Init OnClickListener in order to cycle button states</li>
 * </ul>
 */
public class FlashModeController {

    /**
     * FLASH_MODES and FLASH_MODES_ICONS are parallel arrays: the icon at an index belongs to the
     * mode at the same index.
     */
    private static String[] FLASH_MODES = new String[] {Camera.Parameters.FLASH_MODE_OFF,
        Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON
    };
    private static int[] FLASH_MODES_ICONS = new int[] {
        R.drawable.ic_flash_off_24dp,
        R.drawable.ic_flash_auto_24dp,
        R.drawable.ic_flash_on_24dp
    };
    private List<String> mSupportedFlashModes = Collections.emptyList();
    private List<Integer> mSupportedFlashIcons = Collections.emptyList();
    private MultiToggleImageButton mFlashModeButton;
    private FlashModeListener mFlashModeListener;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The button's state index counts only supported modes, so it is translated rather
            // than used directly as an index into FLASH_MODES.
            int newState = mFlashModeButton.nextState();
            mFlashModeListener.onFlashModeChange(getFlashModeForState(newState));
        }
    };

    public FlashModeController(View cameraControlView, FlashModeListener flashModeListener) {
        mFlashModeListener = flashModeListener;
        mFlashModeButton = (MultiToggleImageButton) cameraControlView.findViewById(R.id.button_camera_preview_flash_modes);
        mFlashModeButton.setOnClickListener(mOnClickListener);
    }

    /**
     * Sets list of flash modes supported
     *
     * @param supportedFlashModes List of {@link android.hardware.Camera.Parameters#FLASH_MODE_OFF}...
     */
    public void setSupportedFlashModes(List<String> supportedFlashModes) {
        // A null list is treated the same as an empty one, which hides the button.
        if (supportedFlashModes == null) {
            mSupportedFlashModes = Collections.emptyList();
        } else {
            mSupportedFlashModes = supportedFlashModes;
        }

        updateFlashModes();
    }

    private void updateFlashModes() {
        // A new list is built on each call, so icons from earlier calls are dropped.
        mSupportedFlashIcons = new ArrayList<>();
        String firstFlashMode = null;

        for (int flashModeIndex = 0; flashModeIndex < FLASH_MODES.length; flashModeIndex++) {
            if (mSupportedFlashModes.contains(FLASH_MODES[flashModeIndex])) {
                mSupportedFlashIcons.add(FLASH_MODES_ICONS[flashModeIndex]);

                // Only the first supported mode in off, auto, on order is announced, which is the
                // mode the button's first icon stands for. A list with none of the three sends
                // nothing to the listener.
                if (firstFlashMode == null) {
                    firstFlashMode = FLASH_MODES[flashModeIndex];
                    mFlashModeListener.onFlashModeChange(firstFlashMode);
                }
            }
        }

        if (mSupportedFlashIcons.isEmpty()) {
            mFlashModeButton.setVisibility(View.GONE);
        } else {
            mFlashModeButton.setVisibility(View.VISIBLE);
            mFlashModeButton.setImageIds(toIntArray(mSupportedFlashIcons));
        }
    }

    /**
     * Button states only cover the supported flash modes, in FLASH_MODES order
     */
    private String getFlashModeForState(int state) {
        // Example: with supported modes on and off, the button shows off then on; state 0 returns
        // off and state 1 returns on.
        int supportedIndex = 0;

        for (String flashMode : FLASH_MODES) {
            if (mSupportedFlashModes.contains(flashMode)) {
                if (supportedIndex == state) {
                    return flashMode;
                }
                supportedIndex++;
            }
        }

        return FLASH_MODES[state];
    }

    private int[] toIntArray(List<Integer> intList) {
        int[] intArray = new int[intList.size()];
        int i = 0;

        for (Integer integer : intList) {
            intArray[i++] = integer;
        }

        return intArray;
    }

    public interface FlashModeListener {
        void onFlashModeChange(String newFlashMode);
    }
}
