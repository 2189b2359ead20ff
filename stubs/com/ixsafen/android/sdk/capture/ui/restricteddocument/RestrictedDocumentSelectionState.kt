// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the states of the document selection screen.
package com.ixsafen.android.sdk.capture.ui.restricteddocument

import com.ixsafen.android.sdk.capture.DocumentType
import com.ixsafen.android.sdk.capture.document.DocumentPages
import com.ixsafen.android.sdk.capture.utils.CountryCode

sealed class RestrictedDocumentSelectionState {
    object NoCountrySelected : RestrictedDocumentSelectionState()
    object LoadingDocumentsFailed : RestrictedDocumentSelectionState()
    data class CountrySelected(val countryCode: CountryCode) : RestrictedDocumentSelectionState()
    data class DocumentSelected(
        val countryCode: CountryCode,
        val documentType: DocumentType,
        val variant: String?,
        val pages: DocumentPages?
    ) : RestrictedDocumentSelectionState()
}
