/*
 * Back-side interior damage form: it reads the back damages of an agreement's check-in interior
 * inspection and, in assemble, writes the view model's tags, checkbox and photos into that same
 * object. All other behaviour is inherited from InteriorInspectionDamagesFormFragment; this
 * subclass supplies the step, the Back type, two drawables and a screen name. assemble mutates the
 * step in place and returns the agreement it received.
 */
package com.syvafen.android.presentation.rental.agreement.checkin.interior.damages

import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.BackDamages
import com.syvafen.android.data.model.rental.agreement.DamageOverviewPhoto
import com.raltatia.timber.Timber
import android.net.Uri
import java.util.Collections
import java.util.HashSet

class InteriorInspectionBackDamagesFormFragment :
    InteriorInspectionDamagesFormFragment<BackDamages>() {

    /**
     * Any null along the path throws, since damages and backDamages are unwrapped with !!.
     */
    override fun getDamageStep(agreement: Agreement): BackDamages =
        agreement.checkin?.steps?.interiorInspection?.damages!!.backDamages!!

    override val interiorInspectionType: InteriorInspectionType
        get() = InteriorInspectionType.Back

    override fun assemble(agreement: Agreement): Agreement {
        val tagValues = viewModel.uiState.tags.filter { it.isChecked }.map { it.tag }

        with(getDamageStep(agreement)) {
            // A new overview photo is built only when none is stored and the view model holds one,
            // pairing its file with one null checksum and one null URI.
            if (overviewPhoto?.overviewPhotoFiles.isNullOrEmpty() && viewModel.uiState.photoFile != null) {
                overviewPhoto = DamageOverviewPhoto(
                    overviewPhotoChecksums = ArrayList(Collections.nCopies<String>(1, null)),
                    overviewPhotoUris = ArrayList(Collections.nCopies<Uri>(1, null)),
                    overviewPhotoFiles = arrayListOf(viewModel.uiState.photoFile!!)
                )
            }
            // A checked checkbox with no tag selected means no damages. Extra photos, checksums,
            // URIs and tags are emptied in place, and the lists stay non-null if they were set.
            if (tagValues.isEmpty() && viewModel.uiState.isCheckboxChecked) {
                hasDeclaredDamages = false
                photoFiles?.clear()
                photoChecksums?.clear()
                photoUris?.clear()
                damageSelectedTags?.clear()
            } else {
                hasDeclaredDamages = true
                photoFiles = ArrayList(viewModel.uiState.extraPhotos)
                // One null checksum and one null URI per extra photo keep the three lists
                // index-aligned; three photos give three nulls in each.
                photoChecksums = ArrayList(Collections.nCopies<String>(photoFiles!!.size, null))
                photoUris = ArrayList(Collections.nCopies<Uri>(photoFiles!!.size, null))
                damageSelectedTags = HashSet(tagValues)
            }
        }
        return agreement
    }

    override fun bindAgreement(agreement: Agreement) {
        Timber.i("Opening back interior damages")
        super.bindAgreement(agreement)
    }

    override fun getAngleResId(): Int {
        return com.zalnorex.voiturelib.R.drawable.ic_camera_car_angle_interior_2
    }

    override fun getExampleResId(): Int {
        return com.zalnorex.voiturelib.R.drawable.camera_example_interior_2
    }

    override fun getScreenName(): String {
        return "back"
    }
}
