/*
 * Collects a charging-problem report made of selected tags, a free-text description and photos.
 * bindAgreement fills the views from the agreement's charging step and then sets the buttons'
 * enabled state. Tag clicks, onPause and the primary click assemble the on-screen state back into
 * that step, so input survives leaving the screen. Photo deletion keeps three parallel lists
 * (files, checksums, uris) aligned by index before dispatching the changed agreement.
 */
package com.syvafen.android.presentation.rental.agreement.checkout.charging

import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.PhotoUploadable
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.Charging
import com.syvafen.android.data.model.rental.agreement.DamagesTag
import com.syvafen.android.data.repository.RentalAgreementRepository
import com.syvafen.android.presentation.rental.agreement.common.AbstractInspectionAgreementFragment
import com.syvafen.android.presentation.rental.agreement.common.AgreementTagsView
import com.syvafen.android.util.ScrollUtils
import com.raltatia.cobalt.presentation.view.NoteView
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.timber.Timber
import com.google.android.material.chip.Chip
import java.io.File

class ChargingProblemFragment : AbstractInspectionAgreementFragment(R.layout.fragment_agreement_checkout_charging_problem) {

    companion object

    private val noteView: NoteView by bind(R.id.charging_problem_note)

    private val tagsView: AgreementTagsView<DamagesTag> by bind(R.id.check_agreement_tag_group)
    private val descriptionEditText: EditText by bind(R.id.check_inspection_message_section_edittext)
    private val photosSectionView: View by bind(R.id.check_inspection_photos_section)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tagsView.setListener(object : AgreementTagsView.TagClickListener<DamagesTag> {
            override fun onTagClicked(tag: DamagesTag, chip: Chip) {
                handleTagClicked()
            }
        })

        super.onViewCreated(view, savedInstanceState)
    }

    override fun bindAgreement(agreement: Agreement) {
        agreement.checkout!!.steps.charging!!.also { charging ->
            bindTags(charging)
            bindPhotos(charging)
            bindDescription(charging)
            bindNote(charging)
        }

        invalidateValidateButton(agreement)
    }

    private fun bindDescription(charging: Charging) {
        descriptionEditText.setText(charging.problemDescription)
        // Puts the cursor after the restored text; a null description gives position 0.
        descriptionEditText.setSelection(charging.problemDescription?.length ?: 0)

        descriptionEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Button state is read from the views, so it follows each edit before anything is
                // assembled.
                invalidateValidateButton(agreement)
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
    }

    private fun bindNote(charging: Charging) {
        val note = charging.note
        // The note section only appears when the charging step carries a note.
        if (note == null) {
            noteView.visibility = View.GONE
        } else {
            noteView.setItem(note)
            noteView.visibility = View.VISIBLE
        }
    }

    override fun getPhotoUploadable(agreement: Agreement): PhotoUploadable = agreement.checkout!!.steps.charging!!

    override fun invalidateValidateButton(agreement: Agreement) {
        requireCallback().apply {
            // Both a tag and some text are required: one tag with an empty description keeps the
            // buttons disabled.
            setButtonsEnabled(tagsView.selectedTags.isNotEmpty() && descriptionEditText.text.isNotEmpty())
        }
    }

    override fun scrollToBottom() {
        ScrollUtils.requestScrollTo(scrollView, photosSectionView, false)
    }

    override fun onPrimaryButtonClick() {
        Timber.i("Charging problem primary click")
        assembleAndNext()
    }

    override fun onPause() {
        // Saves the current input whenever the screen is paused, before the superclass handles the
        // pause.
        assembleAndSave()
        super.onPause()
    }

    override fun assemble(agreement: Agreement): Agreement {
        Timber.i("assemble charging problems ${tagsView.selectedTags} ${descriptionEditText.text} ${hasDamages()}")

        agreement.checkout!!.steps.charging!!.also { charging ->
            charging.selectedProblemTags = HashSet(tagsView.selectedTags)
            charging.problemDescription = descriptionEditText.text.toString()
            // A problem counts as present exactly when at least one tag is selected; with none,
            // the photo lists are cleared below.
            charging.hasChargingProblems = hasDamages()

            if (!hasDamages()) {
                charging.photoFiles = null
                charging.photoChecksums = null
                charging.photoUris = null
            }
        }

        return agreement
    }

    override fun setAgreementConfirmed() {
        // Assembles first so that the confirmed agreement also carries the current tags and
        // description.
        val assembledAgreement = assemble(agreement)

        assembledAgreement.checkout!!.steps.charging!!.also { charging ->
            charging.isConfirmed = true
        }

        dispatchAgreementChanged(assembledAgreement)
    }

    override fun hasDamages(): Boolean = tagsView.selectedTags.isNotEmpty()

    override fun deletePhoto(file: File) {
        Timber.i("delete photo ${file.path}")

        val damages = agreement.checkout!!.steps.charging!!
        val position = damages.photoFiles()!!.indexOf(file)

        // indexOf returns -1 when the file is not in the list, and then nothing is deleted.
        if(position > -1) {
            deletePhoto(position)
        }
    }

    override fun deletePhoto(position: Int) {
        // Assembling keeps the tags and description typed so far in the agreement that is
        // dispatched.
        val damages = agreement.checkout!!.steps.charging!!

        val damagesPhotoFiles = damages.photoFiles!!
        val damagesPhotoChecksums = damages.photoChecksums()!!
        val damagesPhotoUris = damages.photoUris()!!
        val assembledAgreement = assemble(agreement)

        // The same index is removed from all three lists, so index i still pairs a file with its
        // checksum and uri; the removed file is also deleted from disk.
        damagesPhotoUris.removeAt(position)
        damagesPhotoChecksums.removeAt(position)
        damagesPhotoFiles.removeAt(position)!!.delete()

        // The shortened file list and new copies of the checksum and uri lists are written into
        // the assembled agreement before it is dispatched.
        dispatchAgreementChanged(assembleExteriorInspection(assembledAgreement, damagesPhotoFiles, ArrayList(damagesPhotoChecksums), ArrayList(damagesPhotoUris)))
    }

    override fun canDeletePhoto(position: Int): Boolean {
        val damages = agreement.checkout!!.steps.charging!!
        // A photo can be deleted only when a file exists at that position.
        return damages.photoFiles!![position] != null
    }

    /**
     * Each new picture file is named from the given id and the current time in milliseconds.
     */
    override fun getSinglePhotoFile(id: Long): File = RentalAgreementRepository.createCheckoutChargingPictureFile(requireContext(), id, System.currentTimeMillis())

    override fun assembleExteriorInspection(agreement: Agreement, photoFiles: ArrayList<File>, checksums: ArrayList<String?>, uris: ArrayList<Uri?>): Agreement {
        agreement.checkout!!.steps.charging!!.also { charging ->
            charging.photoFiles = photoFiles
            charging.photoChecksums = checksums as ArrayList<String>
            charging.photoUris = uris as ArrayList<Uri>
        }

        return agreement
    }

    private fun handleTagClicked() {
        Timber.v("handleTagClicked")
        // A tag click updates the buttons and saves immediately, unlike text edits, which are only
        // saved on pause or assemble.
        invalidateValidateButton(agreement)
        assembleAndSave()
    }

    private fun bindTags(charging: Charging) {
        // A missing selection is treated as no tags selected.
        tagsView.bind(charging.problemTags!!, charging.selectedProblemTags ?: emptySet())
    }

    private fun bindPhotos(charging: Charging) {
        val photosTaken = charging.photoFiles() ?: emptyList()

        // Adding photos is disabled once 5 have been taken
        damagesInspectionPhotosUpload.apply {
            setAddPhotoButtonEnabled(photosTaken.size < 5)
            damagesInspectionView.isEnabled = photosTaken.size < 5
            setPhotoFiles(photosTaken)
            // The photo strip is hidden until at least one photo exists; for example, with 4
            // photos the strip shows and adding is still enabled, while with 5 adding is disabled.
            visibility = if(photosTaken.isEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }
}
