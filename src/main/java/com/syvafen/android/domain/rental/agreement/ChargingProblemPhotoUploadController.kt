/*
 * Uploads the charging-problem photos from an agreement's checkout as AGREEMENT uploads and writes
 * the resulting URIs and checksums back into the checkout's charging step. A missing checkout
 * throws through the non-null assertions.
 */
package com.syvafen.android.domain.rental.agreement

import android.content.Context
import android.net.Uri
import com.syvafen.android.data.model.UploadRequest
import com.syvafen.android.data.model.common.PhotoUploadable
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.utils.isNullOrFalse
import com.raltatia.timber.Timber
import java.util.ArrayList

class ChargingProblemPhotoUploadController(context: Context) : AbstractAgreementPhotoUploadController(context, UploadRequest.Category.AGREEMENT) {

    override fun getPhotoUploadable(): PhotoUploadable {
        return agreement.checkout!!.steps.charging!!
    }

    /**
     * Replaces both lists on the charging step before saving, which is why the base loop reads the
     * URI list again after each file.
     */
    override fun save(uris: ArrayList<Uri>, checksums: ArrayList<String>) {
        Timber.i("save $uris $checksums")

        val charging = agreement.checkout!!.steps.charging!!
        charging.photoChecksums = checksums
        charging.photoUris = uris

        saveAgreement(agreement)
    }

    override fun upload(agreement: Agreement): Agreement {
        val charging = agreement.checkout!!.steps.charging
        // With the safe call, a missing charging step also reaches isNullOrFalse, and then the
        // agreement is returned without any upload.
        if (charging?.hasAtLeastOnePhoto().isNullOrFalse()) {
            return agreement
        }

        return super.upload(agreement)
    }

    /**
     * Start, failure and success events share one path prefix and differ only by their suffix.
     */
    override fun trackUploadStart() {
        trackEvent("/agreement/checkout/charging_problem/pictures_upload")
    }

    override fun trackUploadError() {
        trackEvent("/agreement/checkout/charging_problem/pictures_upload/failed")
    }

    override fun trackUploadSuccess() {
        trackEvent("/agreement/checkout/charging_problem/pictures_upload/successful")
    }
}
