/*
 * Uploads the photos of an agreement checkout's damages step using the upload flow it inherits.
 * upload runs the inherited upload only when that step has a photo, and otherwise returns the
 * agreement unchanged. save writes the URI and checksum lists back into the same step and persists
 * the agreement. getPhotoUploadable exposes that step, and the track methods report start, failure
 * and success under the checkout damages event paths.
 */
package com.syvafen.android.domain.rental.agreement

import android.content.Context
import android.net.Uri
import com.syvafen.android.data.model.UploadRequest
import com.syvafen.android.data.model.common.PhotoUploadable
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.raltatia.timber.Timber

class DamagesCheckoutPhotoUploadController(context: Context) :
    AbstractAgreementPhotoUploadController(context, UploadRequest.Category.AGREEMENT) {

    override fun upload(agreement: Agreement): Agreement {
        // Without a damages step, or one with no photo, there is nothing to upload.
        val hasPhoto = agreement.checkout?.steps?.damages?.hasAtLeastOnePhoto() ?: false
        val newAgreement = if (hasPhoto) {
            super.upload(agreement)
        } else {
            agreement
        }
        return newAgreement
    }

    override fun save(uris: ArrayList<Uri>, checksums: ArrayList<String>) {
        Timber.i("save $uris $checksums")
        // Each !! throws if the held agreement has no checkout or no damages step. The incoming
        // lists are stored as the same instances, not copies, so later changes to them show in the
        // step.
        agreement.checkout!!.steps.damages!!.run {
            photoChecksums = checksums
            photoUris = uris
        }
        saveAgreement(agreement)
    }

    override fun trackUploadStart() {
        trackEvent("/agreement/checkout/damages/pictures_upload")
    }

    override fun trackUploadError() {
        trackEvent("/agreement/checkout/damages/pictures_upload/failed")
    }

    override fun trackUploadSuccess() {
        trackEvent("/agreement/checkout/damages/pictures_upload/successful")
    }

    override fun getPhotoUploadable(): PhotoUploadable =
        agreement.checkout!!.steps.damages!!
}
