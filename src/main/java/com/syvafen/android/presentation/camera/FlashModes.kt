package com.syvafen.android.presentation.camera

import android.hardware.camera2.CameraMetadata

/**
 * TORCH keeps the flash lit continuously instead of firing once per capture.
 */
enum class FlashModes(val state: Int) {
    OFF(CameraMetadata.FLASH_MODE_OFF),
    TORCH(CameraMetadata.FLASH_MODE_TORCH),
}
