/*
 * Uploads the back interior damages overview photo from an agreement's check-in. upload returns
 * early when that photo has no files and otherwise defers to the base class. getPhotoUploadable
 * exposes the photo object as the PhotoUploadable, and save stores the given URIs and checksums on
 * it before persisting the agreement.
 */
package com.syvafen.android.domain.rental.agreement

import android.content.Context
import android.net.Uri

import com.syvafen.android.data.model.UploadRequest
import com.syvafen.android.data.model.common.PhotoUploadable
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.exception.EmptyFileException
import com.raltatia.timber.Timber
import java.io.FileNotFoundException

class InteriorDamagesBackOverviewInspectionCheckinPhotoUploadController(context: Context) : AbstractAgreementPhotoUploadController(context, UploadRequest.Category.AGREEMENT) {

    /**
     * Reads the inherited agreement property, not an upload parameter, and any null link throws
     * NullPointerException.
     */
    override fun getPhotoUploadable(): PhotoUploadable = agreement.checkin!!.steps.interiorInspection!!.damages!!.backDamages!!.overviewPhoto!!

    @Throws(EmptyFileException::class, FileNotFoundException::class)
    override fun upload(agreement: Agreement): Agreement {
        // Skip upload when there is no damages photo
        if (agreement.checkin!!.steps.interiorInspection?.damages?.backDamages?.overviewPhoto()?.photoFiles().isNullOrEmpty()) {
            return agreement
        }

        return super.upload(agreement)
    }

    override fun save(uris: ArrayList<Uri>, checksums: ArrayList<String>) {
        Timber.i("save $uris $checksums")
        agreement.checkin!!.let {
            with(it.steps) {
                interiorInspection?.apply {
                    // If any link is null, both assignments are skipped, but saveAgreement below
                    // still runs.
                    damages?.backDamages?.overviewPhoto?.overviewPhotoChecksums = checksums
                    damages?.backDamages?.overviewPhoto?.overviewPhotoUris = uris
                }
            }
        }

        saveAgreement(agreement)
    }
}
