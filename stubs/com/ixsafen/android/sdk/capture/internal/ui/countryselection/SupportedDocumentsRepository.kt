// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the list of supported countries (the vendor's servers provided it).
package com.ixsafen.android.sdk.capture.internal.ui.countryselection

import com.ixsafen.android.sdk.capture.utils.CountryCode

interface SupportedDocumentsRepository {
    fun findAllSupportedCountries(): List<CountryCode>
}
