// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the SDK's video preview: plays a recorded file in a VideoView and reports start,
// pause, end and errors to its listener.
package com.ixsafen.android.sdk.capture.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.VideoView

interface ScalableVideoPlayerListener {
    fun onVideoStarted()
    fun onVideoPaused()
    fun onVideoFinished()
    fun onVideoError()
}

class ScalableVideoPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val videoView = VideoView(context)
    private var listener: ScalableVideoPlayerListener? = null

    init {
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        videoView.setOnPreparedListener {
            videoView.start()
            listener?.onVideoStarted()
        }
        videoView.setOnCompletionListener { listener?.onVideoFinished() }
        videoView.setOnErrorListener { _, _, _ ->
            listener?.onVideoError()
            true
        }
    }

    fun setListener(listener: ScalableVideoPlayerListener?) {
        this.listener = listener
    }

    fun initPlayer(path: String) {
        videoView.setVideoPath(path)
    }

    /** Mirrors the picture horizontally, as a front camera preview shows it. */
    fun setMirrorVideo(mirror: Boolean) {
        videoView.scaleX = if (mirror) -1f else 1f
    }

    fun stop() {
        if (videoView.isPlaying) {
            videoView.pause()
            listener?.onVideoPaused()
        }
    }

    fun release() {
        listener = null
        videoView.stopPlayback()
    }
}
