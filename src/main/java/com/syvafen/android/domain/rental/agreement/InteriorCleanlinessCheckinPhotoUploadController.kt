/*
 * Uploads the cleanliness photos of the interior inspection in an agreement's check-in. upload
 * runs the inherited upload only when the cleanliness entry has a photo. save stores the lists
 * there when the path exists and always persists the agreement. getPhotoUploadable exposes the
 * cleanliness entry.
 */
package com.syvafen.android.domain.rental.agreement

import android.content.Context
import android.net.Uri
import com.syvafen.android.data.model.UploadRequest
import com.syvafen.android.data.model.common.PhotoUploadable
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.raltatia.timber.Timber

class InteriorCleanlinessCheckinPhotoUploadController(context: Context) :
    AbstractAgreementPhotoUploadController(context, UploadRequest.Category.AGREEMENT) {

    override fun upload(agreement: Agreement): Agreement {
        // Unlike the checkout uploaders, a missing check-in throws here. A missing interior
        // inspection or cleanliness entry only yields false.
        val hasPhoto = agreement.checkin!!.steps.interiorInspection
            ?.cleanliness
            ?.hasAtLeastOnePhoto() ?: false

        val newAgreement = if (hasPhoto) {
            super.upload(agreement)
        } else {
            agreement
        }

        return newAgreement
    }

    override fun save(uris: ArrayList<Uri>, checksums: ArrayList<String>) {
        Timber.i("save $uris $checksums")
        val interiorInspection = agreement.checkin!!.steps.interiorInspection

        // If interior inspection or cleanliness is null, nothing is assigned, yet saveAgreement
        // below still runs.
        interiorInspection?.run {
            cleanliness?.run {
                photoChecksums = checksums
                photoUris = uris
            }
        }

        saveAgreement(agreement)
    }

    /**
     * Throws if any link of the path is null, even though save tolerates those gaps.
     */
    override fun getPhotoUploadable(): PhotoUploadable =
        agreement.checkin!!.steps.interiorInspection!!.cleanliness!!
}
