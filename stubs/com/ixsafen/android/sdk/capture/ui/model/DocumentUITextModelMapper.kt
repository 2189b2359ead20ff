// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the mapping from a document to the texts its screens show.
package com.ixsafen.android.sdk.capture.ui.model

import androidx.annotation.StringRes
import com.ixsafen.android.sdk.capture.DocumentFormat
import com.ixsafen.android.sdk.capture.DocumentType
import com.ixsafen.android.sdk.capture.R
import com.ixsafen.android.sdk.capture.utils.CountryCode

data class DocumentUITextModel(@StringRes val uppercaseLabel: Int)

object DocumentUITextModelMapper {

    /** A folded licence has its own label; a generic document has none. */
    @Suppress("UNUSED_PARAMETER")
    fun toDocumentUIModel(
        documentType: DocumentType,
        documentFormat: DocumentFormat?,
        countryCode: CountryCode?
    ): DocumentUITextModel? = when (documentType) {
        DocumentType.PASSPORT -> R.string.ixsafen_label_passport_uppercase
        DocumentType.VISA -> R.string.ixsafen_label_visa_uppercase
        DocumentType.NATIONAL_IDENTITY_CARD -> R.string.ixsafen_label_identity_card_uppercase
        DocumentType.DRIVING_LICENCE ->
            if (documentFormat == DocumentFormat.FOLDED) R.string.ixsafen_label_paper_licence_uppercase
            else R.string.ixsafen_label_driving_licence_uppercase
        DocumentType.GENERIC -> null
    }?.let(::DocumentUITextModel)
}
