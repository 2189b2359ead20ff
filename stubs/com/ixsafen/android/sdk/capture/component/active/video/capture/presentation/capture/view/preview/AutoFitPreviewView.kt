// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the camera preview view: a TextureView that keeps the preview's aspect ratio.
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.view.preview

import android.content.Context
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView

class AutoFitPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr) {

    private var ratioWidth = 0
    private var ratioHeight = 0

    /** A surface on this view's texture; throws before the texture is available. */
    val surface: Surface
        get() = Surface(checkNotNull(surfaceTexture) { "Preview texture is not available yet" })

    fun setAspectRatio(width: Int, height: Int) {
        require(width > 0 && height > 0) { "Size cannot be negative or zero" }
        ratioWidth = width
        ratioHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        if (ratioWidth == 0 || ratioHeight == 0) {
            setMeasuredDimension(width, height)
        } else if (width < height * ratioWidth / ratioHeight) {
            setMeasuredDimension(width, width * ratioHeight / ratioWidth)
        } else {
            setMeasuredDimension(height * ratioWidth / ratioHeight, height)
        }
    }
}
