/*
 * Drives the interior-inspection step of an open check-in, where the user declares whether the
 * interior has damages, describes them and attaches photos that a background service uploads.
 * bindInspection copies the model's declaration, description and photos into the radio group, text
 * field and photo widget. invalidateValidateButton then decides whether the step can be validated.
 * assemble writes the form back into the model by rebuilding check-in, steps and interior
 * inspection through nested builders. setAgreementConfirmed, deletePhoto and the photo helpers all
 * start from the current agreement, rebuild that same chain and pass the result to
 * dispatchAgreementChanged. Photo files, checksums and uris are parallel lists indexed by the same
 * position.
 */
package com.syvafen.android.presentation.open.agreement.checkin

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.crashlytics.android.Crashlytics
import com.syvafen.android.R
import com.syvafen.android.data.model.common.PhotoUploadable
import com.syvafen.android.data.model.open.agreement.OpenAgreement
import com.syvafen.android.data.model.open.agreement.OpenAgreementCheckin
import com.syvafen.android.data.repository.OpenRentalRepository
import com.syvafen.android.presentation.open.agreement.common.AbstractInspectionOpenAgreementFragment
import com.syvafen.android.system.service.open.AbstractOpenAgreementPhotoUploadService
import com.syvafen.android.system.service.open.InteriorCheckinOpenAgreementPhotoUploadService
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.utils.PhotoUploadableUtils
import java.io.File
import java.util.Collections

class InspectionOpenCheckinFragment : AbstractInspectionOpenAgreementFragment() {

    override fun trackAnalyticsStepEvent(objectId: Long) {
        AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkin/interior_inspection", objectId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Crashlytics.log("interior_inspection_open_checkin.")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_open_checkin_interior_inspection, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        supportActionBar?.setTitle(R.string.inspection_title)
    }

    override fun bindInspection(agreement: OpenAgreement) {
        val checkin = agreement.checkin() ?: return
        val inspection = checkin.steps().interiorInspection()

        // isDirty has three states. True selects "damages declared", false selects "no damages",
        // and null clears the radio group.
        val isDirty = inspection.isDirty
        when (isDirty) {
            true -> declarationRadioGroupView.check(R.id.ch_o_a_e_declaration_damages_declared_rb)
            false -> declarationRadioGroupView.check(R.id.ch_o_a_e_declaration_no_damages_rb)
            null -> declarationRadioGroupView.clearCheck()
        }
        damagesDescription.setText(inspection.description())
        // Re-evaluated after the radio group and description are set, because the rule reads both
        // widgets.
        invalidateValidateButton(agreement)
        bindDamagesPhotos(inspection)
    }

    override fun invalidateValidateButton(agreement: OpenAgreement) {
        // "No damages" always enables validation. "Damages declared" needs a non-empty description
        // and at least one uploaded photo. No selection disables the button.
        when (declarationRadioGroupView.checkedRadioButtonId) {
            R.id.ch_o_a_e_declaration_no_damages_rb -> validateButton.isEnabled = true
            R.id.ch_o_a_e_declaration_damages_declared_rb -> validateButton.isEnabled = (!TextUtils.isEmpty(damagesDescription.text) && agreement.checkin()!!.steps().interiorInspection()!!.hasAtLeastOnePhotoUploaded())
            else -> validateButton.isEnabled = false
        }
    }

    private fun bindDamagesPhotos(inspection: OpenAgreementCheckin.InteriorInspection) {
        (when (inspection.hasAtLeastOnePhotoUploaded()) {
            true -> {
                damagesInspectionView.setChecked(true)
                damagesInspectionView.setSubtitle(getString(R.string.changed))
            }
            false -> {
                damagesInspectionView.setChecked(false)
                // With no photo uploaded yet, the subtitle shows the in-progress text when
                // serviceUploadState equals 1 and the advice text otherwise.
                damagesInspectionView.setSubtitle(getString(when {
                    serviceUploadState == 1 -> R.string.open_agreement_upload_photo_upload_in_progress
                    else -> R.string.open_agreement_upload_photo_advice
                }))
            }
        })

        damagesInspectionPhotosUpload.apply {
            setAddPhotoButtonEnabled(true)
            setPhotoFiles(inspection.photoFiles())
            // The photo strip is hidden when photoFiles is null or empty.
            setVisibility(when (inspection.photoFiles().isNullOrEmpty()) {
                true -> View.GONE
                false -> View.VISIBLE
            })

            @Suppress("SENSELESS_COMPARISON")
            if (inspection.photoUris() != null && inspection.photoUris()!!.isNotEmpty()) {
                val totalUris = inspection.photoUris()!!.size
                val nullsCount = Collections.frequency(inspection.photoUris()!!, null)
                // Counts the non-null uris. For example, 3 uris with 1 null give uploadedUrisCount
                // 2. The completion flag passed with the total of 3 is true only when this count
                // is 0.
                val uploadedUrisCount = totalUris - nullsCount

                val isUploadCompleted = uploadedUrisCount == 0
                setProgressState(isUploadCompleted, uploadedUrisCount, totalUris)
            }
        }
    }

    override fun assemble(agreement: OpenAgreement): OpenAgreement {
        val hasDamages = hasDamages()
        // When hasDamages() is anything other than true, the description is stored as null rather
        // than the text field's contents.
        val description: String? = when (hasDamages) {
            true -> damagesDescription.text.toString()
            else -> null
        }
        val inspection = agreement.checkin()!!.steps().interiorInspection()!!.toBuilder()
                .isDirty(hasDamages)
                .description(description)
                .build()
        return agreement.toBuilder()
                .checkin(agreement.checkin()!!.toBuilder()
                        .steps(agreement.checkin()!!.steps().toBuilder()
                                .interiorInspection(inspection)
                                .build())
                        .build())
                .build()!!
    }

    override fun setAgreementConfirmed() {
        // Assembles first so the current form values are included before isConfirmed is set to
        // true and the change is dispatched.
        val openAgreement = assemble(agreement)
        val inspection = openAgreement.checkin()!!.steps().interiorInspection()!!.toBuilder()
                .isConfirmed(true)
                .build()
        dispatchAgreementChanged(openAgreement.toBuilder()
                .checkin(openAgreement.checkin()!!.toBuilder()
                        .steps(openAgreement.checkin()!!.steps().toBuilder()
                                .interiorInspection(inspection)
                                .build())
                        .build())
                .build()!!)
    }

    override fun deletePhoto(file: File) {
        val openAgreement = assemble(agreement)
        val photoFiles = openAgreement.checkin()!!.steps().interiorInspection()!!.photoFiles()
        // Looks the file up in the assembled photo list. An index of -1, meaning the file is not
        // present, leaves everything unchanged.
        val pictureToDelete = photoFiles!!.indexOf(file)
        if (pictureToDelete > -1) {
            deletePhoto(pictureToDelete)
        }
    }

    override fun deletePhoto(position: Int) {
        val openAgreement = assemble(agreement)

        val checkin = openAgreement.checkin()!!
        val inspection = checkin.steps().interiorInspection()

        val photoFiles = inspection.photoFiles()!!
        val photoChecksums = inspection.photoChecksums()!!
        val photoUris = inspection.photoUris()!!

        // Removes the same index from all three parallel lists so that files, checksums and uris
        // stay aligned. The removed File is also deleted from disk. The lists read from the model
        // are changed in place and then passed to assembleWalkaroundInspection to build the
        // dispatched agreement.
        photoUris.removeAt(position)
        photoChecksums.removeAt(position)
        photoFiles.removeAt(position).delete()

        dispatchAgreementChanged(
                assembleWalkaroundInspection(openAgreement, photoFiles, photoChecksums, photoUris)
        )
    }

    override fun canDeletePhoto(position: Int): Boolean {
        val inspection = agreement.checkin()!!.steps().interiorInspection()!!
        val photoUris = inspection.photoUris()!!
        // A photo can be deleted only once its uri at that position is non-null.
        return photoUris[position] != null
    }

    /**
     * The id argument is unused. The file is created for this rental and named with the current
     * time in milliseconds.
     */
    override fun getSinglePhotoFile(id: Long): File = OpenRentalRepository.createCheckinInteriorInspectionPictureFile(requireContext(), rentalId,
            System.currentTimeMillis())

    override fun getServiceClass(): Class<out AbstractOpenAgreementPhotoUploadService> = InteriorCheckinOpenAgreementPhotoUploadService::class.java

    override fun getPhotoUploadServiceIntent(): Intent = InteriorCheckinOpenAgreementPhotoUploadService.create(requireContext(), rentalId)

    override fun isReadyForTroubleshoot(openAgreement: OpenAgreement?): Boolean {
        val inspection = openAgreement?.checkin()?.steps()?.interiorInspection()
                ?: return false
        // Returns false when any link down to the interior inspection is null. Otherwise
        // troubleshooting is offered when PhotoUploadableUtils reports the inspection's uris as
        // not valid.
        return !PhotoUploadableUtils.areUrisValid(inspection)
    }

    override fun getPhotoUploadable(openAgreement: OpenAgreement): PhotoUploadable = openAgreement.checkin()!!.steps().interiorInspection()

    /**
     * Replaces only the interior inspection's photoUris and keeps every other field of the
     * agreement.
     */
    override fun setPhotoUris(openAgreement: OpenAgreement, photoUris: ArrayList<Uri>): OpenAgreement {
        return openAgreement.toBuilder()
                .checkin(openAgreement.checkin()!!.toBuilder()
                        .steps(openAgreement.checkin()!!.steps().toBuilder()
                                .interiorInspection(openAgreement.checkin()!!.steps().interiorInspection()!!.toBuilder()
                                        .photoUris(photoUris)
                                        .build())
                                .build())
                        .build())
                .build()!!
    }

    override fun assembleWalkaroundInspection(openAgreement: OpenAgreement, photoFiles: ArrayList<File>, checksums: ArrayList<String>, uris: ArrayList<Uri>): OpenAgreement {
        // Writes the three given lists into the interior inspection and keeps its declaration,
        // description and confirmation as they are.
        val inspection = openAgreement.checkin()!!.steps().interiorInspection()!!.toBuilder()
                .photoChecksums(checksums)
                .photoFiles(photoFiles)
                .photoUris(uris)
                .build()
        return openAgreement.toBuilder()
                .checkin(openAgreement.checkin()!!.toBuilder()
                        .steps(openAgreement.checkin()!!.steps().toBuilder()
                                .interiorInspection(inspection)
                                .build())
                        .build())
                .build()!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
