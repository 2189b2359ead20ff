/*
 * Chooses and inflates the overlay layout for the current capture step, and helps subclasses place
 * other views relative to the overlay's visible capture area. attachOverlay is the entry point. It
 * clears the container supplied by the subclass and resolves a layout resource from the capture
 * type, document type, format and country. It then inflates that layout as an OverlayView,
 * registers this fragment as its listener, sets the colour outside the capture area and adds the
 * view. The inflated overlay is kept in a field so that onDestroyView can detach the listener.
 * Subclasses must have getOverlayContainer ready before calling attachOverlay.
 */
package com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen

import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.ixsafen.android.sdk.capture.DocumentFormat
import com.ixsafen.android.sdk.capture.DocumentType
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.ui.CaptureType
import com.ixsafen.android.sdk.capture.ui.camera.OverlayView
import com.ixsafen.android.sdk.capture.ui.camera.capture.flow.ScreenConfig
import com.ixsafen.android.sdk.capture.utils.CountryCode
import com.ixsafen.android.sdk.capture.utils.changeLayoutParams
import com.ixsafen.android.sdk.capture.utils.dimen
import com.ixsafen.android.sdk.capture.utils.toVisible
import kotlin.math.roundToInt

abstract class BaseCaptureFragment : FlowFragment(), OverlayView.Listener {
    /**
     * Replaced on each attachOverlay call and kept only so the listener can be cleared when the
     * view is destroyed.
     */
    private var overlayView: OverlayView? = null
    /**
     * attachOverlay removes every child of the returned container, so it should hold nothing but
     * the overlay.
     */
    abstract fun getOverlayContainer(): ViewGroup

    override fun onDestroyView() {
        // Detaching first stops the overlay from reporting metrics to this fragment after its
        // views are gone.
        overlayView?.setListener(null)
        super.onDestroyView()
    }

    // Positions the container below the visible capture area.
    protected fun setBottomContainerMargin(containerView: View, overlayBottom: Float) {
        // If overlayBottom is 812.4 and the dimension resolves to 16, the top margin is 828.4,
        // rounded to 828.
        val containerTopMargin =
            (overlayBottom + requireContext().dimen(R.dimen.ixsafen_capture_instructions_outer_margin)).roundToInt()
        // The cast throws ClassCastException if the parent's layout params do not support margins.
        containerView.changeLayoutParams { params ->
            (params as ViewGroup.MarginLayoutParams).topMargin = containerTopMargin
        }
    }

    private fun findOverlay(
        captureType: CaptureType,
        documentType: DocumentType,
        documentFormat: DocumentFormat?,
        countryCode: CountryCode?
    ): Int {
        // FACE and VIDEO ignore the document arguments; only DOCUMENT consults them.
        return when (captureType) {
            CaptureType.FACE -> R.layout.ixsafen_view_overlay_face
            CaptureType.VIDEO -> R.layout.ixsafen_view_overlay_video
            CaptureType.DOCUMENT -> {
                findDocumentOverlay(documentType, documentFormat, countryCode)
            }
        }
    }

    private fun findDocumentOverlay(
        documentType: DocumentType,
        documentFormat: DocumentFormat?,
        countryCode: CountryCode?
    ): Int {
        val isFoldedDL = isFoldedDrivingLicense(documentFormat, documentType)
        val isFoldedId = isFoldedId(documentFormat, documentType)
        val isGenericDocument = documentType == DocumentType.GENERIC
        // Order matters: passport and visa win regardless of format or country, and the folded
        // cases come before GENERIC. A folded ZA identity card gets the Italian ID layout, and a
        // folded licence with a null country falls through to the default document layout.
        return when {
            setOf(DocumentType.PASSPORT, DocumentType.VISA).contains(documentType) ->
                R.layout.ixsafen_view_overlay_passport
            isFoldedDL && CountryCode.FR == countryCode ->
                R.layout.ixsafen_view_overlay_french_dl
            isFoldedDL && CountryCode.DE == countryCode ->
                R.layout.ixsafen_view_overlay_german_dl
            (isFoldedId && CountryCode.IT == countryCode) || (isFoldedId && CountryCode.ZA == countryCode) ->
                R.layout.ixsafen_view_overlay_italian_id
            isGenericDocument -> R.layout.ixsafen_view_overlay_generic
            else -> R.layout.ixsafen_view_overlay_document
        }
    }

    /**
     * A null format never matches, because FOLDED is compared against it.
     */
    private fun isFoldedDrivingLicense(documentFormat: DocumentFormat?, documentType: DocumentType) =
        DocumentFormat.FOLDED == documentFormat && DocumentType.DRIVING_LICENCE == documentType

    private fun isFoldedId(documentFormat: DocumentFormat?, documentType: DocumentType) =
        DocumentFormat.FOLDED == documentFormat && DocumentType.NATIONAL_IDENTITY_CARD == documentType

    private fun inflateOverlayView(
        captureType: CaptureType,
        documentType: DocumentType,
        documentFormat: DocumentFormat?,
        countryCode: CountryCode?
    ): OverlayView {
        val layoutId = findOverlay(captureType, documentType, documentFormat, countryCode)
        // Inflated without attaching so the container supplies only layout params; attachOverlay
        // adds the view itself. The cast fails if the layout root is not an OverlayView.
        return layoutInflater.inflate(layoutId, getOverlayContainer(), false) as OverlayView
    }

    protected fun attachOverlay(screenConfig: ScreenConfig) {
        val bigBrotherImageContainer = getOverlayContainer()
        bigBrotherImageContainer.removeAllViews()
        overlayView = inflateOverlayView(
            captureType = screenConfig.documentData.captureType,
            documentType = screenConfig.documentData.documentType!!,
            documentFormat = screenConfig.documentData.documentFormat,
            countryCode = screenConfig.documentData.countryCode
        ).apply {
            // Passing this fragment makes it the OverlayView.Listener that later receives
            // onOverlayMetrics.
            setUp(screenConfig.documentData.captureType, this@BaseCaptureFragment)
            setColorOutsideOverlay(
                color = ContextCompat.getColor(requireContext(), R.color.ixsafen_camera_blur),
                animated = false
            )
        }
        bigBrotherImageContainer.addView(overlayView)
    }

    protected fun ImageView.showOverlay(@DrawableRes imageResId: Int, overlayRect: RectF) {
        // Sizes and margins are truncated, not rounded. A rect of left 40.7, top 120, right 680.2,
        // bottom 520 gives 639 by 400, with margins 40, 120, 40 and 0.
        layoutParams = RelativeLayout.LayoutParams(overlayRect.width().toInt(), overlayRect.height().toInt()).apply {
            setMargins(overlayRect.left.toInt(), overlayRect.top.toInt(), overlayRect.left.toInt(), 0)
        }
        setImageResource(imageResId)
        toVisible()
    }

}
