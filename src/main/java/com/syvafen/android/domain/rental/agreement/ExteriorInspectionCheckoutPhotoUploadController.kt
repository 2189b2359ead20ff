/*
 * Checkout counterpart of the check-in exterior inspection uploader, following the same pattern.
 * save copies the URI and checksum lists into the checkout's exterior inspection step and persists
 * the agreement. getPhotoUploadable returns that same step, and the track methods use the checkout
 * walkaround inspection event paths.
 */
package com.syvafen.android.domain.rental.agreement

import android.content.Context
import android.net.Uri
import com.syvafen.android.data.model.UploadRequest
import com.syvafen.android.data.model.common.PhotoUploadable
import com.raltatia.timber.Timber

class ExteriorInspectionCheckoutPhotoUploadController(context: Context) :
    AbstractAgreementPhotoUploadController(context, UploadRequest.Category.AGREEMENT) {

    override fun save(uris: ArrayList<Uri>, checksums: ArrayList<String>) {
        Timber.i("save $uris $checksums")
        // Both !! throw when the agreement has no checkout or no exterior inspection step. The
        // lists are copied, so the step does not share them with the caller.
        agreement.checkout!!.steps.exteriorInspection!!.run {
            photoChecksums = ArrayList(checksums)
            photoUris = ArrayList(uris)
        }
        saveAgreement(agreement)
    }

    override fun trackUploadStart() {
        trackEvent("/agreement/checkout/walkaround_inspection/pictures_upload")
    }

    override fun trackUploadError() {
        trackEvent("/agreement/checkout/walkaround_inspection/pictures_upload/failed")
    }

    override fun trackUploadSuccess() {
        trackEvent("/agreement/checkout/walkaround_inspection/pictures_upload/successful")
    }

    override fun getPhotoUploadable(): PhotoUploadable =
        agreement.checkout!!.steps.exteriorInspection!!
}
