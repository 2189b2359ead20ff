/*
 * Uploads the front interior damages photos from an agreement's check-in. upload returns the
 * agreement untouched when the hasAtLeastOnePhoto check fails the isNullOrFalse test, and
 * otherwise defers to the base class. getPhotoUploadable exposes the front damages object itself
 * rather than an overview photo, and save writes the given URIs and checksums onto it and persists
 * the agreement.
 */
package com.syvafen.android.domain.rental.agreement

import android.content.Context
import android.net.Uri

import com.syvafen.android.data.model.UploadRequest
import com.syvafen.android.data.model.common.PhotoUploadable
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.exception.EmptyFileException
import com.syvafen.android.utils.isNullOrFalse
import com.raltatia.timber.Timber
import java.io.FileNotFoundException

class InteriorDamagesFrontInspectionCheckinPhotoUploadController(context: Context) : AbstractAgreementPhotoUploadController(context, UploadRequest.Category.AGREEMENT) {

    /**
     * Any null link, including a missing frontDamages, throws NullPointerException.
     */
    override fun getPhotoUploadable(): PhotoUploadable = agreement.checkin!!.steps.interiorInspection!!.damages!!.frontDamages!!

    @Throws(EmptyFileException::class, FileNotFoundException::class)
    override fun upload(agreement: Agreement): Agreement {
        // Skip upload when there is no damages photo
        if (agreement.checkin!!.steps.interiorInspection?.damages?.frontDamages?.hasAtLeastOnePhoto().isNullOrFalse()) {
            return agreement
        }

        return super.upload(agreement)
    }

    override fun save(uris: ArrayList<Uri>, checksums: ArrayList<String>) {
        Timber.i("save $uris $checksums")
        agreement.checkin!!.let {
            with(it.steps) {
                interiorInspection?.apply {
                    // These fields belong to frontDamages itself, unlike the overviewPhoto fields
                    // set by the overview controllers.
                    damages?.frontDamages?.photoChecksums = checksums
                    damages?.frontDamages?.photoUris = uris
                }
            }
        }

        saveAgreement(agreement)
    }
}
