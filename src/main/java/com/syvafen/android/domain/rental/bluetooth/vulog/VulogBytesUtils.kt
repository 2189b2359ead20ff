package com.syvafen.android.domain.rental.bluetooth.vulog

/**
 * Numbers in the Vulog box's frames, which are big-endian.
 */
object VulogBytesUtils {

    /**
     * Two bytes, most significant first: 0x01, 0x2C gives 300.
     */
    fun toShort(high: UByte, low: UByte): Short = ((high.toInt() shl 8) or low.toInt()).toShort()
}
