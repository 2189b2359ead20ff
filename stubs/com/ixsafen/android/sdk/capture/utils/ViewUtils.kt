// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the SDK's small view, context and Rx helpers.
package com.ixsafen.android.sdk.capture.utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import androidx.annotation.DimenRes
import io.reactivex.rxjava3.disposables.Disposable

private const val FADE_DURATION_MS = 200L
private const val SUCCESS_VIBRATION_MS = 100L

fun View.toVisible(animated: Boolean = true) {
    animate().cancel()
    if (animated && visibility != View.VISIBLE) {
        alpha = 0f
        visibility = View.VISIBLE
        animate().alpha(1f).setDuration(FADE_DURATION_MS)
    } else {
        alpha = 1f
        visibility = View.VISIBLE
    }
}

fun View.toGone(animated: Boolean = true) {
    animate().cancel()
    if (animated && visibility == View.VISIBLE) {
        animate().alpha(0f).setDuration(FADE_DURATION_MS).withEndAction { visibility = View.GONE }
    } else {
        visibility = View.GONE
    }
}

/** Lets [change] edit the layout params, then sets them back so the view is laid out again. */
fun View.changeLayoutParams(change: (ViewGroup.LayoutParams) -> Unit) {
    layoutParams = layoutParams.also(change)
}

/** Moves accessibility focus to this view once it is laid out. */
fun View.setDefaultAccessibilityFocus() {
    post {
        performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }
}

fun Context.dimen(@DimenRes dimenResId: Int): Float = resources.getDimension(dimenResId)

/** A short vibration that confirms a successful capture. */
@Suppress("DEPRECATION")
fun Context.vibrateForSuccess() {
    val vibrator = getSystemService(Vibrator::class.java) ?: return
    if (!vibrator.hasVibrator()) return
    if (Build.VERSION.SDK_INT >= 26) {
        vibrator.vibrate(VibrationEffect.createOneShot(SUCCESS_VIBRATION_MS, VibrationEffect.DEFAULT_AMPLITUDE))
    } else {
        vibrator.vibrate(SUCCESS_VIBRATION_MS)
    }
}

fun rxDispose(disposable: Disposable?) {
    if (disposable != null && !disposable.isDisposed) disposable.dispose()
}

fun CharSequence?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()
