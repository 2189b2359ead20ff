/*
 * Uploads the back-damage photos of the interior inspection in an agreement's check-in. upload
 * runs the inherited upload only when the back damages entry has a photo. save writes the lists
 * there when the path exists and always persists the agreement. getPhotoUploadable exposes that
 * entry and throws if any link is missing.
 */
package com.syvafen.android.domain.rental.agreement

import android.content.Context
import android.net.Uri
import com.syvafen.android.data.model.UploadRequest
import com.syvafen.android.data.model.common.PhotoUploadable
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.raltatia.timber.Timber

class InteriorDamagesBackInspectionCheckinPhotoUploadController(context: Context) :
    AbstractAgreementPhotoUploadController(context, UploadRequest.Category.AGREEMENT) {

    override fun upload(agreement: Agreement): Agreement {
        // The !! makes a null check-in throw. Null interior inspection, damages or backDamages
        // yield false instead, and the agreement is returned unchanged.
        val hasPhoto = agreement.checkin!!.steps.interiorInspection
            ?.damages
            ?.backDamages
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

        // Each of the two assignments walks its own safe-call chain, so a missing damages or
        // backDamages entry silently skips both.
        interiorInspection?.run {
            damages?.backDamages?.photoChecksums = checksums
            damages?.backDamages?.photoUris = uris
        }

        saveAgreement(agreement)
    }

    override fun getPhotoUploadable(): PhotoUploadable =
        agreement.checkin!!.steps.interiorInspection!!.damages!!.backDamages!!
}
