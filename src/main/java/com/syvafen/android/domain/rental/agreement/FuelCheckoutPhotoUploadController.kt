/*
 * Checkout mirror of the check-in fuel uploader. upload calls the inherited upload only when the
 * checkout fuel step lists at least one photo URI. save stores the returned URIs and checksums in
 * that step, uncopied, and persists the agreement. getPhotoUploadable exposes the same step.
 */
package com.syvafen.android.domain.rental.agreement

import android.content.Context
import android.net.Uri
import com.syvafen.android.data.model.UploadRequest
import com.syvafen.android.data.model.common.PhotoUploadable
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.raltatia.timber.Timber

class FuelCheckoutPhotoUploadController(context: Context) :
    AbstractAgreementPhotoUploadController(context, UploadRequest.Category.AGREEMENT) {

    override fun upload(agreement: Agreement): Agreement {
        // Example: a checkout whose fuel step has an empty photoUris list gives false, so the
        // inherited upload never runs.
        val hasPhoto = agreement.checkout?.steps?.fuel?.photoUris?.isNotEmpty() ?: false

        val newAgreement = if (hasPhoto) {
            super.upload(agreement)
        } else {
            agreement
        }

        return newAgreement
    }

    override fun save(uris: ArrayList<Uri>, checksums: ArrayList<String>) {
        Timber.i("save $uris $checksums")
        agreement.checkout!!.steps.fuel!!.run {
            photoChecksums = checksums
            photoUris = uris
        }
        saveAgreement(agreement)
    }

    override fun getPhotoUploadable(): PhotoUploadable =
        agreement.checkout!!.steps.fuel!!
}
