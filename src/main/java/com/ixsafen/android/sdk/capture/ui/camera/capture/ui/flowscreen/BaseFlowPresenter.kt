/*
 * Holds the rule shared by presenters for folded documents: only driving licences from FR or DE
 * and national identity cards from IT or ZA count. These are the same pairs that
 * BaseCaptureFragment maps to dedicated folded overlays.
 */
package com.ixsafen.android.sdk.capture.ui.camera.capture.ui.flowscreen

import com.ixsafen.android.sdk.capture.DocumentFormat
import com.ixsafen.android.sdk.capture.DocumentType
import com.ixsafen.android.sdk.capture.flow.CaptureStepDataBundle
import com.ixsafen.android.sdk.capture.utils.CountryCode

open class BaseFlowPresenter {

    protected fun isFoldedDocumentSupported(documentType: DocumentType?, countryCode: CountryCode?): Boolean {
        return (DocumentType.DRIVING_LICENCE == documentType && setOf(CountryCode.FR, CountryCode.DE).contains(
            countryCode
        ))
                || (DocumentType.NATIONAL_IDENTITY_CARD == documentType && setOf(
            CountryCode.IT,
            CountryCode.ZA
        ).contains(countryCode))
    }

    /**
     * This also requires the FOLDED format, so a null or any other format returns false whatever
     * the type and country.
     */
    protected fun CaptureStepDataBundle.isFoldedDocumentSupported() =
        documentFormat == DocumentFormat.FOLDED && isFoldedDocumentSupported(documentType, countryCode)
}
