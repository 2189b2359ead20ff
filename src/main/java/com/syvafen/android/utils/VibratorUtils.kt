/*
 * Provides Context extensions that vibrate in fixed patterns through one private vibrate helper.
 * That helper gets the device vibrator in a way that depends on the API level, and it uses
 * amplitude-aware effects from Q on.
 */
package com.syvafen.android.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

object VibratorUtils {

    fun Context.vibrateForReminder() {
        // Pattern: wait 0 ms, buzz 1000 ms, pause 500 ms, buzz 1000 ms. Each amplitude matches the
        // timing at the same index, so pauses get 0 and buzzes get 255.
        val pattern = longArrayOf(0, 1000, 500, 1000)
        val amplitudes = intArrayOf(0, 255, 0, 255)
        vibrate(this, pattern, amplitudes)
    }

    fun Context.vibrateOnce() {
        val pattern = longArrayOf(100)
        val amplitudes = intArrayOf(100)
        vibrate(this, pattern, amplitudes)
    }

    fun Context.vibrateOnceSmall(onlyHasAmplitudeControl: Boolean = false) {
        // When the flag is set, the call does nothing on devices without amplitude control, which
        // includes every device below O.
        if (onlyHasAmplitudeControl && !hasAmplitudeControl(this)) return

        val pattern = longArrayOf(50)
        val amplitudes = intArrayOf(50)
        vibrate(this, pattern, amplitudes)
    }

    private fun vibrate(context: Context, pattern: LongArray, amplitudes: IntArray) {
        val vibrator: Vibrator = vibrator(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // A one-element pattern becomes a one-shot. Longer patterns play once as a waveform,
            // since -1 means no repeat.
            if (pattern.size == 1) {
                vibrator.vibrate(VibrationEffect.createOneShot(pattern[0], amplitudes[0]))
            } else {
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, -1))
            }
        } else {
            if (pattern.size == 1) {
                vibrator.vibrate(pattern[0])
            } else {
                // Below Q the amplitudes are dropped, and only the timings are used.
                vibrator.vibrate(pattern, -1) // Without amplitudes
            }
        }
    }

    @SuppressLint("NewApi")
    private fun hasAmplitudeControl(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator(context).hasAmplitudeControl()
        } else {
            false
        }
    }

    private fun vibrator(context: Context): Vibrator {
        // From S the default vibrator comes from VibratorManager.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
        } else {
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
    }
}
