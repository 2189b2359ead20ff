/*
 * Picks the toolbar title, the main and secondary text resources and the document overlay drawable
 * for a capture info step, using the step's screen config and capture data. Text selection
 * switches to the alternative strings whenever the inherited isFoldedDocumentSupported check
 * passes for the document type and country. Overlay resolution is either a hardcoded drawable, no
 * overlay, or an automatic choice from type, format and country. In the automatic case an unknown
 * format on a supported document asks the view for a format dialog instead of returning a
 * drawable. setup must run first, because the view is lateinit and reading it earlier throws.
 */
package com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen

import com.ixsafen.android.sdk.capture.DocumentFormat.FOLDED
import com.ixsafen.android.sdk.capture.DocumentType
import com.ixsafen.android.sdk.capture.DocumentType.DRIVING_LICENCE
import com.ixsafen.android.sdk.capture.DocumentType.NATIONAL_IDENTITY_CARD
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.flow.CaptureStepDataBundle
import com.ixsafen.android.sdk.capture.ui.camera.capture.flow.DocumentOverlay
import com.ixsafen.android.sdk.capture.ui.camera.capture.flow.ScreenConfig
import com.ixsafen.android.sdk.capture.ui.model.DocumentUITextModelMapper
import com.ixsafen.android.sdk.capture.utils.CountryCode
import com.ixsafen.android.sdk.capture.utils.CountryCode.DE
import com.ixsafen.android.sdk.capture.utils.CountryCode.FR
import com.ixsafen.android.sdk.capture.utils.CountryCode.IT
import com.ixsafen.android.sdk.capture.utils.CountryCode.ZA

class CaptureInfoPresenter : BaseFlowPresenter() {

    private lateinit var view: View

    internal fun getToolbarTitle(screenConfig: ScreenConfig.CaptureInfo): Int? =
        with(screenConfig.metaData) {
            // A null document type gives no title. A null mapper result also yields null through
            // the safe call, so the caller must handle a missing title.
            documentType?.let {
                DocumentUITextModelMapper.toDocumentUIModel(
                    documentType = it,
                    documentFormat = documentFormat,
                    countryCode = countryCode
                )?.uppercaseLabel
            }
        }

    internal fun getMainTextResId(screenConfig: ScreenConfig.CaptureInfo) =
        if (isFoldedDocumentSupported(screenConfig.metaData.documentType, screenConfig.metaData.countryCode)) {
            // Falls back to the regular main text when the config defines no alternative.
            screenConfig.mainAlternativeStringResId ?: screenConfig.mainStringResId
        } else {
            screenConfig.mainStringResId
        }

    internal fun getSecondaryTextResId(screenConfig: ScreenConfig.CaptureInfo) =
        if (isFoldedDocumentSupported(screenConfig.metaData.documentType, screenConfig.metaData.countryCode)) {
            screenConfig.secondaryAlternativeStringResId
        } else {
            screenConfig.secondaryStringResId
        }

    /**
     * Returns a drawable resource id, or null when there is no overlay or a format dialog is
     * shown.
     */
    internal fun getDocumentOverlay(overlay: DocumentOverlay, dataBundle: CaptureStepDataBundle) =
        when (overlay) {
            is DocumentOverlay.Hardcoded -> overlay.drawableResId

            is DocumentOverlay.Auto -> getDocumentOverlayOrRequestFormat(dataBundle)

            is DocumentOverlay.None -> null
        }

    /**
     * Returning null here leaves the screen without an overlay until a format is chosen, which
     * presumably leads to a new request with the format filled in.
     */
    private fun getDocumentOverlayOrRequestFormat(bundle: CaptureStepDataBundle) =
        if (bundle.documentFormat == null && isFoldedDocumentSupported(bundle.documentType, bundle.countryCode)) {
            // Throws IllegalStateException if the document type is null at this point.
            view.showDocumentFormatDialog(checkNotNull(bundle.documentType))
            null
        } else {
            getDocumentOverlay(bundle)
        }

    /**
     * Branch order matters: a passport gets its overlay whatever its format or country. Each
     * folded branch needs format, type and country to match exactly, so a FOLDED DRIVING_LICENCE
     * from DE maps to the German overlay, while a non-folded DE licence falls through to the
     * generic one.
     */
    private fun getDocumentOverlay(bundle: CaptureStepDataBundle): Int =
        when {
            bundle.documentType == DocumentType.PASSPORT -> {
                R.drawable.ixsafen_passport_overlay
            }

            // Folded national identity cards from ZA and IT share one drawable.
            isFolded(bundle, NATIONAL_IDENTITY_CARD, ZA) ||
                    isFolded(bundle, NATIONAL_IDENTITY_CARD, IT) -> {
                R.drawable.ixsafen_italian_identity_overlay
            }

            isFolded(bundle, DRIVING_LICENCE, FR) -> {
                R.drawable.ixsafen_french_driving_licence_overlay
            }

            isFolded(bundle, DRIVING_LICENCE, DE) -> {
                R.drawable.ixsafen_german_driving_licence_overlay
            }

            else -> {
                R.drawable.ixsafen_overlay_document_generic
            }
        }

    private fun isFolded(
        bundle: CaptureStepDataBundle,
        type: DocumentType,
        code: CountryCode
    ) = FOLDED == bundle.documentFormat && type == bundle.documentType &&
            code == bundle.countryCode

    internal fun setup(view: View) {
        this.view = view
    }

    /**
     * Implemented by the screen that hosts this presenter. The presenter only calls it when a
     * format has to be chosen.
     */
    interface View {
        fun showDocumentFormatDialog(documentType: DocumentType)
    }
}
