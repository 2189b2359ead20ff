// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the capture overlay: shades everything outside the capture area (an oval for a face,
// a card-shaped rectangle for a document) and reports where that area is once laid out.
package com.ixsafen.android.sdk.capture.ui.camera

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import com.ixsafen.android.sdk.capture.ui.CaptureType

class OverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface Listener {
        fun onOverlayMetrics(overlayMetrics: OverlayMetrics)
    }

    private var listener: Listener? = null
    private var captureType = CaptureType.DOCUMENT
    private val captureRect = RectF()
    private val outsidePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.TRANSPARENT }
    private val outsidePath = Path().apply { fillType = Path.FillType.EVEN_ODD }
    private var colorAnimator: ValueAnimator? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setUp(captureType: CaptureType, listener: Listener?) {
        this.captureType = captureType
        this.listener = listener
        if (width > 0 && height > 0) updateCaptureRect(width, height)
    }

    fun setColorOutsideOverlay(@ColorInt color: Int, animated: Boolean) {
        colorAnimator?.cancel()
        if (animated) {
            colorAnimator = ValueAnimator.ofArgb(outsidePaint.color, color).apply {
                addUpdateListener {
                    outsidePaint.color = it.animatedValue as Int
                    invalidate()
                }
                start()
            }
        } else {
            outsidePaint.color = color
            invalidate()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateCaptureRect(w, h)
    }

    private fun updateCaptureRect(w: Int, h: Int) {
        val isFace = captureType != CaptureType.DOCUMENT
        val rectWidth = w * if (isFace) FACE_WIDTH_RATIO else DOCUMENT_WIDTH_RATIO
        val rectHeight = rectWidth / if (isFace) FACE_ASPECT_RATIO else DOCUMENT_ASPECT_RATIO
        val left = (w - rectWidth) / 2
        val top = (h * CENTER_Y_RATIO - rectHeight / 2).coerceAtLeast(0f)
        captureRect.set(left, top, left + rectWidth, top + rectHeight)
        outsidePath.reset()
        outsidePath.addRect(0f, 0f, w.toFloat(), h.toFloat(), Path.Direction.CW)
        if (isFace) {
            outsidePath.addOval(captureRect, Path.Direction.CW)
        } else {
            outsidePath.addRoundRect(captureRect, CORNER_RADIUS, CORNER_RADIUS, Path.Direction.CW)
        }
        invalidate()
        listener?.onOverlayMetrics(OverlayMetrics(RectF(captureRect)))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(outsidePath, outsidePaint)
    }

    override fun onDetachedFromWindow() {
        colorAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    private companion object {
        const val FACE_WIDTH_RATIO = 0.7f
        const val FACE_ASPECT_RATIO = 0.8f
        const val DOCUMENT_WIDTH_RATIO = 0.9f
        // ID-1 card proportions (85.6 mm x 54 mm)
        const val DOCUMENT_ASPECT_RATIO = 1.586f
        const val CENTER_Y_RATIO = 0.4f
        const val CORNER_RADIUS = 24f
    }
}

/** Where the capture area lies in the overlay, in the overlay's pixels. */
data class OverlayMetrics(val visibleCaptureRect: RectF)
