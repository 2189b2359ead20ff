package com.syvafen.android.domain.rental.agreement

import android.content.Context
import android.net.Uri

import com.syvafen.android.data.model.UploadRequest
import com.syvafen.android.data.model.common.PhotoUploadable
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.exception.EmptyFileException
import com.raltatia.timber.Timber
import java.io.FileNotFoundException

class MileageCheckoutPhotoUploadController(context: Context) : AbstractAgreementPhotoUploadController(context, UploadRequest.Category.AGREEMENT) {

    /**
     * Throws if checkout or mileage is null.
     */
    override fun getPhotoUploadable(): PhotoUploadable = agreement.checkout!!.steps.mileage!!

    @Throws(EmptyFileException::class, FileNotFoundException::class)
    override fun upload(agreement: Agreement): Agreement {
        // Skip upload when there is no photo
        if (agreement.checkout?.steps?.mileage?.photoUris.isNullOrEmpty()) {
            // A null checkout or mileage also lands here, since every link in the check is a safe
            // call.
            return agreement
        }

        return super.upload(agreement)
    }

    override fun save(uris: ArrayList<Uri>, checksums: ArrayList<String>) {
        Timber.i("save $uris $checksums")
        agreement.checkout!!.let {
            with(it.steps) {
                // A missing mileage throws here, where upload would have skipped it.
                mileage!!.apply {
                    photoChecksums = checksums
                    photoUris = uris
                }
            }
        }

        saveAgreement(agreement)
    }
}
