// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the builder of document capture steps.
package com.ixsafen.android.sdk.capture.ui.options.stepbuilder

import com.ixsafen.android.sdk.capture.DocumentFormat
import com.ixsafen.android.sdk.capture.DocumentType
import com.ixsafen.android.sdk.capture.errors.InvalidDocumentFormatAndCountryCombinationException
import com.ixsafen.android.sdk.capture.flow.CaptureStepDataBundle
import com.ixsafen.android.sdk.capture.ui.CaptureType
import com.ixsafen.android.sdk.capture.ui.options.FlowStep
import com.ixsafen.android.sdk.capture.utils.CountryCode

class DocumentCaptureStepBuilder private constructor(private val documentType: DocumentType) {
    private var countryCode: CountryCode? = null
    private var documentFormat: DocumentFormat? = null

    fun withCountry(countryCode: CountryCode) = apply { this.countryCode = countryCode }

    fun withDocumentFormat(documentFormat: DocumentFormat) = apply { this.documentFormat = documentFormat }

    /**
     * A folded format is taken only for the pairs that have folded overlays (driving licences of FR
     * and DE, identity cards of IT and ZA); any other pair throws.
     */
    fun build(): FlowStep {
        if (documentFormat == DocumentFormat.FOLDED && (documentType to countryCode) !in FOLDED_DOCUMENTS) {
            throw InvalidDocumentFormatAndCountryCombinationException(
                "$documentFormat is not available for $documentType of $countryCode"
            )
        }
        return FlowStep(CaptureStepDataBundle(CaptureType.DOCUMENT, documentType, documentFormat, countryCode))
    }

    companion object {
        private val FOLDED_DOCUMENTS = setOf(
            DocumentType.DRIVING_LICENCE to CountryCode.FR,
            DocumentType.DRIVING_LICENCE to CountryCode.DE,
            DocumentType.NATIONAL_IDENTITY_CARD to CountryCode.IT,
            DocumentType.NATIONAL_IDENTITY_CARD to CountryCode.ZA
        )

        @JvmStatic
        fun forPassport() = DocumentCaptureStepBuilder(DocumentType.PASSPORT)

        @JvmStatic
        fun forNationalIdentity() = DocumentCaptureStepBuilder(DocumentType.NATIONAL_IDENTITY_CARD)

        @JvmStatic
        fun forDrivingLicence() = DocumentCaptureStepBuilder(DocumentType.DRIVING_LICENCE)
    }
}
