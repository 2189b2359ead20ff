package com.syvafen.android.utils

import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.Transformation
import java.io.File

/**
 * Loads photos into image views with Picasso, hiding an optional progress view once done and
 * showing an error drawable, unscaled and centred, when the photo can't be had.
 */
object PhotoUtils {

    /**
     * The whole photo inside the view (centerInside). A missing file shows the error at once.
     */
    @JvmStatic
    fun loadLargePicture(into: ImageView, progress: View?, localFile: File, errorDrawableRes: Int) {
        if (!localFile.exists()) {
            onError(into, progress, errorDrawableRes)
            return
        }
        loadLargePicture(Picasso.get(), into, progress, Uri.fromFile(localFile), errorDrawableRes)
    }

    @JvmStatic
    fun loadLargePicture(picasso: Picasso, into: ImageView, progress: View?, uri: Uri, errorDrawableRes: Int) {
        loadPicture(picasso.load(uri).fit().centerInside(), into, progress, errorDrawableRes)
    }

    @JvmStatic
    fun loadPicture(request: RequestCreator, into: ImageView, progress: View?, errorDrawableRes: Int) {
        request.into(into, object : Callback {
            override fun onSuccess() {
                into.visibility = View.VISIBLE
                into.scaleType = ImageView.ScaleType.FIT_CENTER
                progress?.visibility = View.GONE
            }

            override fun onError(e: Exception?) {
                onError(into, progress, errorDrawableRes)
            }
        })
    }

    /**
     * The photo cropped to the view and shaped by the transformation (a circle for avatars); the
     * placeholder (0 for none) shows while it loads and when it fails.
     */
    @JvmStatic
    fun loadPicture(
        into: ImageView,
        progress: View?,
        uri: Uri?,
        placeholderRes: Int,
        transformation: Transformation
    ) {
        var request = Picasso.get().load(uri).fit().centerCrop().transform(transformation)
        if (placeholderRes != 0) {
            request = request.placeholder(placeholderRes).error(placeholderRes)
        }
        request.into(into, object : Callback {
            override fun onSuccess() {
                progress?.visibility = View.GONE
            }

            override fun onError(e: Exception?) {
                progress?.visibility = View.GONE
            }
        })
    }

    @JvmStatic
    fun onError(into: ImageView, progress: View?, errorDrawableRes: Int) {
        progress?.visibility = View.GONE
        into.visibility = View.VISIBLE
        into.setImageResource(errorDrawableRes)
        into.scaleType = ImageView.ScaleType.CENTER
    }
}
