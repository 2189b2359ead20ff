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
        // Check-in must be present. A null interior inspection, damages or back damages gives
        // false, so the agreement is returned unchanged without uploading.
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

    override fun save(list: ArrayList<Uri>, list1: ArrayList<String>) {
        Timber.i("save $list $list1")
        val interiorInspection = agreement.checkin!!.steps.interiorInspection

        // Each assignment is skipped when damages or back damages is null, and the agreement is
        // saved regardless.
        interiorInspection?.run {
            damages?.backDamages?.photoChecksums = list1
            damages?.backDamages?.photoUris = list
        }

        saveAgreement(agreement)
    }

    /**
     * Here every null along this chain throws.
     */
    override fun getPhotoUploadable(): PhotoUploadable =
        agreement.checkin!!.steps.interiorInspection!!.damages!!.backDamages!!
}
