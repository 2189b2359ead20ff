// Stand-in for the Ixsafen identity-capture SDK (vendor SDK, not served on Maven Central): written from
// the calls of the app and of the SDK files in the tree; the camera and the vendor's servers are not rebuilt.
// Stands in for the detection of the user's country (an ISO code; blank when unknown).
package com.ixsafen.android.sdk.capture.internal.ui.countryselection

import io.reactivex.rxjava3.core.Maybe

interface GetCurrentCountryCodeUseCase {
    fun build(): Maybe<String>
}
