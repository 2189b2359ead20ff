package com.syvafen.android.presentation.camera

import android.hardware.camera2.CameraMetadata

/**
 * The flash modes of the camera's flash toggle, whose state is the mode's [state]: off, auto
 * (fires when the scene is dark) and torch.
 * TORCH keeps the flash lit continuously instead of firing once per capture.
 */
enum class FlashModes(val state: Int) {
    OFF(CameraMetadata.FLASH_MODE_OFF),
    AUTO(CameraMetadata.FLASH_MODE_SINGLE),
    TORCH(CameraMetadata.FLASH_MODE_TORCH);

    companion object {
        /** The mode of a toggle state; an unknown state is OFF. */
        fun fromState(state: Int): FlashModes = values().firstOrNull { it.state == state } ?: OFF
    }
}
