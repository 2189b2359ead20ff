/*
 * Runs the check-in exterior inspection step. It first shows either an intro with a camera button
 * or, when arePhotosValid already holds, the review of the taken photos. The camera's result comes
 * back through onExteriorInspectionResult, which switches to the review. The primary button then
 * either confirms and advances or reopens the camera, and the secondary button always reopens it.
 * The base class gets per-angle files from the file providers and hands files, checksums and URIs
 * back through assembleExteriorInspection, which stores them on the agreement's exterior
 * inspection step.
 */
package com.syvafen.android.presentation.rental.agreement.checkin

import android.net.Uri
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.common.PhotoUploadable
import com.syvafen.android.data.repository.RentalAgreementRepository
import com.syvafen.android.presentation.camera.CameraActivity
import com.syvafen.android.presentation.camera.exteriorinspection.ExteriorInspectionStep
import com.syvafen.android.presentation.rental.agreement.common.AbstractPhotoAgreementFragment
import com.syvafen.android.presentation.rental.agreement.common.IntroductionAgreementFragment
import com.syvafen.android.presentation.rental.agreement.common.photo.PhotosReviewFragment
import com.syvafen.android.util.AnalyticsUtils
import java.io.File

/**
 * Check-in walk-around: the photos of the car from every angle (the camera's exterior inspection),
 * then their review. Next is allowed once every photo was taken; it confirms the inspection.
 */
class ExteriorInspectionCheckinFragment : AbstractPhotoAgreementFragment(R.layout.fragment_base) {

    override fun bindAgreement(agreement: Agreement) {
        // Photos that are already valid skip the intro and camera prompt, for example when this
        // screen is reopened after the walk-around was done.
        if (arePhotosValid(agreement)) {
            showReview(agreement)
        } else {
            // The step's own introduction when the server gives one.
            agreement.checkin!!.steps.exteriorInspection!!.intro?.let {
                addFragment(IntroductionAgreementFragment.create(it))
            }
            requireCallback().apply {
                setPrimaryButton(R.string.agreement_open_exterior_inspection_start, R.drawable.ic_cobalt_camera)
                hideSecondaryButton()
                // The primary button must be usable here: with invalid photos,
                // onPrimaryButtonClick starts the exterior inspection.
                setButtonsEnabled(true)
            }
        }
    }

    private fun showReview(agreement: Agreement) {
        val steps = ExteriorInspectionStep.fromFiles(getPhotoFiles(agreement), false)
        addFragment(PhotosReviewFragment.create(exteriorSteps = steps))
        requireCallback().apply {
            // Only the label changes here. showReview also runs after a camera result, so the
            // primary action is still decided by arePhotosValid at click time.
            setPrimaryButton(R.string.check_next)
            setSecondaryButton(R.string.agreement_open_exterior_inspection_retake, R.drawable.ic_cobalt_camera)
        }
    }

    override fun onExteriorInspectionResult(agreement: Agreement) {
        showReview(agreement)
    }

    override fun onPrimaryButtonClick() {
        super.onPrimaryButtonClick()
        if (arePhotosValid(agreement)) {
            // The flag is set before assembleAndNext so the assembled agreement carries the
            // confirmation. Both !! throw NullPointerException when the checkin or its exterior
            // inspection step is missing.
            agreement.checkin!!.steps.exteriorInspection!!.isConfirmed = true
            assembleAndNext()
        } else {
            startExteriorInspection()
        }
    }

    override fun onSecondaryButtonClick(buttonItem: com.raltatia.cobalt.model.ButtonItem?) {
        super.onSecondaryButtonClick(buttonItem)
        // Retake restarts the whole multi-angle inspection, not a single angle.
        startExteriorInspection()
    }

    override fun trackAnalyticsStepEvent(rentalId: Long) {
        AnalyticsUtils.sendViewWidthObjectIdAgreementType("/agreement/checkin/exterior_inspection", rentalId, agreementType)
    }

    override fun getCarPlateNumber(agreement: Agreement): String? = agreement.rental.car.plateNumber

    /**
     * Builds one file per angle index, 0 until ANGLES.size. For example, 4 angles give the files
     * for indices 0, 1, 2 and 3.
     */
    override fun getExteriorInspectionPhotoFiles(rentalId: Long): ArrayList<File> =
        ArrayList(CameraActivity.ANGLES.indices.map {
            RentalAgreementRepository.createCheckinExteriorInspectionPictureFile(requireContext(), rentalId, it)
        })

    /**
     * ANGLES.size is one past the last angle index, so the single photo gets an index no angle
     * photo uses. With 4 angles that index is 4.
     */
    override fun getSinglePhotoFile(rentalId: Long): File =
        RentalAgreementRepository.createCheckinExteriorInspectionPictureFile(
            requireContext(), rentalId, CameraActivity.ANGLES.size
        )

    override fun getPhotoUploadable(agreement: Agreement): PhotoUploadable =
        agreement.checkin!!.steps.exteriorInspection!!

    override fun assembleExteriorInspection(
        agreement: Agreement,
        photoFiles: ArrayList<File>,
        checksums: ArrayList<String?>,
        photoUris: ArrayList<Uri?>
    ): Agreement {
        // Writes into the agreement passed in and returns that same instance, not a new agreement.
        agreement.checkin!!.steps.exteriorInspection!!.apply {
            this.photoFiles = photoFiles
            this.photoChecksums = checksums
            this.photoUris = photoUris
        }
        return agreement
    }
}
