/*
 * Front-side interior damage form that loads the front damages of an agreement's check-in interior
 * inspection and, in assemble, copies the view model's selected tags, checkbox and photos into
 * that object before returning the same agreement. All other behaviour is inherited from
 * InteriorInspectionDamagesFormFragment; this class only picks the step, the Front inspection
 * type, two drawables and the screen name.
 */
package com.syvafen.android.presentation.rental.agreement.checkin.interior.damages

import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.DamageOverviewPhoto
import com.syvafen.android.data.model.rental.agreement.FrontDamages
import com.raltatia.timber.Timber
import android.net.Uri
import java.util.Collections
import java.util.HashSet

class InteriorInspectionFrontDamagesFormFragment :
    InteriorInspectionDamagesFormFragment<FrontDamages>() {

    /**
     * Throws if damages or frontDamages is null, so the check-in must already carry this step.
     */
    override fun getDamageStep(agreement: Agreement): FrontDamages =
        agreement.checkin?.steps?.interiorInspection?.damages!!.frontDamages!!

    override val interiorInspectionType: InteriorInspectionType
        get() = InteriorInspectionType.Front

    override fun assemble(agreement: Agreement): Agreement {
        val tagValues = viewModel.uiState.tags.filter { it.isChecked }.map { it.tag }

        with(getDamageStep(agreement)) {
            // Only fills an empty overview photo from the view model; a stored one is never
            // overwritten here.
            if (overviewPhoto?.overviewPhotoFiles.isNullOrEmpty() && viewModel.uiState.photoFile != null) {
                overviewPhoto = DamageOverviewPhoto(
                    overviewPhotoChecksums = ArrayList(Collections.nCopies<String>(1, null)),
                    overviewPhotoUris = ArrayList(Collections.nCopies<Uri>(1, null)),
                    overviewPhotoFiles = arrayListOf(viewModel.uiState.photoFile!!)
                )
            }
            // A checked checkbox with no tag selected declares no damages. Extra photos, checksums,
            // URIs and tags are cleared in place.
            if (tagValues.isEmpty() && viewModel.uiState.isCheckboxChecked) {
                hasDeclaredDamages = false
                photoFiles?.clear()
                photoChecksums?.clear()
                photoUris?.clear()
                damageSelectedTags?.clear()
            } else {
                // Reached also with no tags and the checkbox clear; the lists are replaced by new
                // ArrayLists sized to the extra photos, so two photos give two null checksums and
                // two null URIs.
                hasDeclaredDamages = true
                photoFiles = ArrayList(viewModel.uiState.extraPhotos)
                photoChecksums = ArrayList(Collections.nCopies<String>(photoFiles!!.size, null))
                photoUris = ArrayList(Collections.nCopies<Uri>(photoFiles!!.size, null))
                damageSelectedTags = HashSet(tagValues)
            }
        }
        return agreement
    }

    override fun bindAgreement(agreement: Agreement) {
        Timber.i("Opening front interior damages")
        super.bindAgreement(agreement)
    }

    override fun getAngleResId(): Int {
        return com.zalnorex.voiturelib.R.drawable.ic_camera_car_angle_interior_1
    }

    override fun getExampleResId(): Int {
        return com.zalnorex.voiturelib.R.drawable.camera_example_interior_1
    }

    override fun getScreenName(): String {
        return "front"
    }
}
