/*
 * Ties the generic photo upload loop to one rental agreement. upload(agreement) must set the
 * agreement field first, because buildUploadRequest, trackEvent and the subclass hooks all read
 * that field. Each request is grouped under the agreement's rental id, in the category given at
 * construction. saveAgreement persists the agreement through RentalAgreementRepository and keeps
 * the field in step with it.
 */
package com.syvafen.android.domain.rental.agreement

import android.content.Context
import com.syvafen.android.data.model.UploadRequest
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.repository.RentalAgreementRepository
import com.syvafen.android.util.AnalyticsUtils
import java.io.File

abstract class AbstractAgreementPhotoUploadController(
    private val context: Context,
    private val uploadCategory: UploadRequest.Category,
) : AbstractPhotoUploadController(context) {

    private var repository: RentalAgreementRepository
    protected lateinit var agreement: Agreement

    init {
        repository = RentalAgreementRepository(context)
    }

    open fun upload(agreement: Agreement): Agreement {
        this.agreement = agreement
        upload()
        return agreement
    }

    protected fun trackEvent(event: String) {
        AnalyticsUtils.sendViewWidthObjectIdAgreementType(event, agreement.rentalId, agreement.rental.agreementType)
    }

    override fun buildUploadRequest(file: File): UploadRequest {
        return UploadRequest()
            .setCategory(uploadCategory)
            .setGroupId(agreement.rentalId)
            .setLocalPath(file.absolutePath)
    }

    /**
     * Synchronized on this controller, so the repository write and the field update happen
     * together for concurrent callers.
     */
    @Synchronized
    protected fun saveAgreement(agreement: Agreement) {
        repository.saveAgreement(context, agreement)
        this.agreement = agreement
    }
}
