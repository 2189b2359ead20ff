/*
 * Uploads the fuel step photo taken during an agreement's check-in. upload skips the inherited
 * upload when that step has no photo URIs. save writes the resulting lists back into the fuel step
 * and persists the agreement, and getPhotoUploadable exposes that step. This class defines no
 * tracking overrides.
 */
package com.syvafen.android.domain.rental.agreement

import android.content.Context
import android.net.Uri
import com.syvafen.android.data.model.UploadRequest
import com.syvafen.android.data.model.common.PhotoUploadable
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.raltatia.timber.Timber

class FuelCheckinPhotoUploadController(context: Context) :
    AbstractAgreementPhotoUploadController(context, UploadRequest.Category.AGREEMENT) {

    override fun upload(agreement: Agreement): Agreement {
        // Checks photoUris directly instead of calling hasAtLeastOnePhoto. A missing check-in,
        // missing fuel step, null list or empty list all give false, so the agreement is returned
        // as passed in.
        val hasPhoto = agreement.checkin?.steps?.fuel?.photoUris?.isNotEmpty() ?: false

        val newAgreement = if (hasPhoto) {
            super.upload(agreement)
        } else {
            agreement
        }

        return newAgreement
    }

    override fun save(uris: ArrayList<Uri>, checksums: ArrayList<String>) {
        Timber.i("save $uris $checksums")
        agreement.checkin!!.steps.fuel!!.run {
            photoChecksums = checksums
            photoUris = uris
        }
        saveAgreement(agreement)
    }

    override fun getPhotoUploadable(): PhotoUploadable =
        agreement.checkin!!.steps.fuel!!
}
