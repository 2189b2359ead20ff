/*
 * Runs the check-in step where the user rates interior cleanliness with an emoji rating,
 * optionally picks cleanliness tags, and attaches photos. Every rating or tag click follows the
 * same path: it recomputes which sections are visible, re-enables or disables the validate button,
 * and then writes the UI state back into the shared agreement through assemble and
 * assembleAndSave. Photo deletion and confirmation also assemble first, so the agreement they
 * dispatch carries the latest rating and tags. The view fields are found in onViewCreated before
 * the superclass runs, and every other method depends on them.
 */
package com.syvafen.android.presentation.rental.agreement.checkin.interior

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.PhotoUploadable
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.CleanlinessInspection
import com.syvafen.android.data.model.rental.agreement.CleanlinessTag
import com.syvafen.android.data.repository.RentalAgreementRepository
import com.syvafen.android.presentation.common.EmojiRatingView
import com.syvafen.android.presentation.rental.agreement.common.AbstractInspectionAgreementFragment
import com.syvafen.android.presentation.rental.agreement.common.AgreementTagsView
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.util.ScrollUtils
import com.raltatia.timber.Timber
import com.google.android.material.chip.Chip
import java.io.File
import java.util.ArrayList

class InteriorInspectionCleanlinessCheckinFragment : AbstractInspectionAgreementFragment(
        R.layout.fragment_agreement_checkin_cleanliness_inspection
) {

    /**
     * The lateinit view fields are assigned in onViewCreated, and reading one before that throws.
     */
    private lateinit var emojiRatingView: EmojiRatingView
    private lateinit var tagsView: AgreementTagsView<CleanlinessTag>
    private lateinit var photosSectionView: View
    private lateinit var tagSectionView: View

    override fun trackAnalyticsStepEvent(objectId: Long) {
        AnalyticsUtils.sendViewWidthObjectIdAgreementType(
                "/agreement/checkin/interior_inspection",
                objectId,
                agreementType
        )
    }

    /**
     * The order is fixed: button state, then tag and photo visibility, then tag-section
     * visibility, then save, so the saved agreement reflects the new rating.
     */
    private fun handleRating(rating: Int) {
        Timber.d("handleRating $rating")
        invalidateValidateButton(agreement)
        invalidateTagAndPhoto()
        invalidateRating(rating)
        assembleAndSave()
    }

    /**
     * The tag section appears only for ratings the server lists as needing a tag. For example,
     * with required ratings {0, 1}, rating 1 shows the section, while rating 4 hides it and clears
     * any selected tags.
     */
    private fun invalidateRating(rating: Int) {
        Timber.v("invalidateRating $rating")
        val showTags = ratingRequiresTag(rating)
        if (showTags) {
            tagSectionView.visibility = View.VISIBLE
        } else {
            tagSectionView.visibility = View.GONE
            tagsView.reset()
        }
    }

    /**
     * A selected tag that needs a picture for the current rating shows the photos section with a
     * "photos required" subtitle. Without one, ratings 0 to 4 show the section with no subtitle,
     * and any other value (5, or -1 for unselected) hides it.
     */
    private fun invalidateTagAndPhoto() {
        Timber.v("invalidateTagAndPhoto")
        val tagRequiresPhoto = tagsRequiresPhoto()
        if (tagRequiresPhoto) {
            photosSectionView.visibility = View.VISIBLE
            damagesInspectionView.setSubtitle(getString(R.string.agreement_open_checkin_interior_inspection_photos_required))
        } else {
            val rating = emojiRatingView.getSelectedRating()
            if (rating in 0..4) {
                photosSectionView.visibility = View.VISIBLE
                damagesInspectionView.setSubtitle(null)
            } else {
                photosSectionView.visibility = View.GONE
            }
        }
    }

    /**
     * Returns false when the interior inspection, the cleanliness data or its list is null. The
     * checkin itself must exist, or this throws.
     */
    private fun ratingRequiresTag(rating: Int): Boolean {
        return agreement.checkin!!.steps.interiorInspection?.cleanliness?.cleanlinessRatingsRequiringTags?.contains(rating) ?: false
    }

    /**
     * A tag change can switch the photo requirement on or off, so visibility is recomputed before
     * the button state and the save.
     */
    private fun handleTagClicked() {
        Timber.d("handleTagClicked")
        invalidateTagAndPhoto()
        invalidateValidateButton(agreement)
        assembleAndSave()
    }

    /**
     * Returns silently when there is no checkin or cleanliness data. The rating and tags are bound
     * before invalidateTagAndPhoto because that method reads the selected rating and the selected
     * tags.
     */
    override fun bindAgreement(agreement: Agreement) {
        super.bindAgreement(agreement)
        val checkin = agreement.checkin ?: return
        val cleanlinessInspection = checkin.steps.interiorInspection?.cleanliness ?: return

        bindRating(cleanlinessInspection)
        bindTags(cleanlinessInspection)
        bindDamagesPhotos(cleanlinessInspection)
        invalidateTagAndPhoto()
        invalidateValidateButton(agreement)
    }

    private fun bindRating(cleanlinessInspection: CleanlinessInspection) {
        Timber.d("bindRating")
        cleanlinessInspection.cleanlinessRating?.let {
            emojiRatingView.setRating(it)
            invalidateRating(it)
        }
    }

    /**
     * With no tags offered, the whole tags view is hidden. Otherwise it shows all tags and
     * preselects the saved ones, or none.
     */
    private fun bindTags(cleanlinessInspection: CleanlinessInspection) {
        if (cleanlinessInspection.cleanlinessTags.isNullOrEmpty()) {
            tagsView.visibility = View.GONE
        } else {
            tagsView.bind(
                    cleanlinessInspection.cleanlinessTags!!,
                    cleanlinessInspection.cleanlinessSelectedTags ?: emptySet()
            )
        }
    }

    /**
     * Throws if the checkin, the interior inspection or the cleanliness data is missing.
     */
    override fun getPhotoUploadable(agreement: Agreement): PhotoUploadable {
        return agreement.checkin!!.steps.interiorInspection!!.cleanliness!!
    }

    /**
     * The button is enabled when the rating is selected and needs no tag, or when the tag and
     * photo condition holds. For example, rating 2 needs a tag and the selected tag needs a photo
     * at 2: the button stays disabled until one photo exists. A selected tag that needs no photo
     * enables it at once.
     */
    override fun invalidateValidateButton(agreement: Agreement) {
        val checkin = agreement.checkin!!
        val interiorInspection = checkin.steps.interiorInspection

        val hasDamagePhotos = if (tagsRequiresPhoto()) {
            interiorInspection!!.cleanliness?.hasAtLeastOnePhoto() == true
        } else {
            tagsView.selectedTags.isNotEmpty() && !tagsRequiresPhoto()
        }

        val ratingIsGood = emojiRatingView.getSelectedRating().let { rating ->
            !ratingRequiresTag(rating) && rating != -1
        }

        requireCallback().setButtonsEnabled(ratingIsGood || hasDamagePhotos)
    }

    /**
     * True when any selected tag lists the current rating in its ratingsRequiringPicture. A tag
     * whose list is null never requires a photo.
     */
    private fun tagsRequiresPhoto(): Boolean {
        return tagsView.selectedTags.any { cleanlinessTag ->
            cleanlinessTag.ratingsRequiringPicture?.contains(emojiRatingView.getSelectedRating()) == true
        }
    }

    override fun scrollToBottom() {
        ScrollUtils.requestScrollTo(scrollView, photosSectionView, false)
    }

    /**
     * At five or more photos, the add button and the damages view are disabled. The upload strip
     * is hidden while there are no photos.
     */
    private fun bindDamagesPhotos(cleanlinessInspection: CleanlinessInspection) {
        val photoFiles = cleanlinessInspection.photoFiles() ?: emptyList<File>()
        val size = photoFiles.size
        val hasEnoughPhoto = size >= 5

        damagesInspectionPhotosUpload.setAddPhotoButtonEnabled(!hasEnoughPhoto)
        damagesInspectionView.isEnabled = !hasEnoughPhoto

        damagesInspectionPhotosUpload.setPhotoFiles(photoFiles)
        damagesInspectionPhotosUpload.visibility = if (photoFiles.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun assemble(agreement: Agreement): Agreement {
        Timber.v("assemble")
        val checkin = agreement.checkin!!
        val cleanlinessInspection = checkin.steps.interiorInspection!!.cleanliness!!

        // save
        cleanlinessInspection.cleanlinessRating = emojiRatingView.getSelectedRating().let {
            if (it == -1) null else it
        }
        cleanlinessInspection.cleanlinessSelectedTags = tagsView.selectedTags
        if (emojiRatingView.getSelectedRating() == 5) {
            cleanlinessInspection.photoChecksums = null
            cleanlinessInspection.photoFiles = null
            cleanlinessInspection.photoUris = null
        }
        return agreement
    }

    /**
     * Assembles first, so the confirmed agreement includes the current rating and tags.
     */
    override fun setAgreementConfirmed() {
        val assembledAgreement = assemble(agreement)
        val checkin = assembledAgreement.checkin!!
        val cleanlinessInspection = checkin.steps.interiorInspection!!.cleanliness!!
        cleanlinessInspection.setConfirmed(true)
        dispatchAgreementChanged(assembledAgreement)
    }

    /**
     * True for ratings 0 to 4. False for 5 and for -1, meaning nothing selected.
     */
    override fun hasDamages(): Boolean? {
        return emojiRatingView.getSelectedRating().let {
            it >= 0 && it < 5
        }
    }

    /**
     * Does nothing when the file is not in the list. It assembles first, so the list it searches
     * matches the current state.
     */
    override fun deletePhoto(file: File) {
        val agreement = assemble(agreement)
        val checkin = agreement.checkin!!
        val cleanlinessInspection = checkin.steps.interiorInspection!!.cleanliness!!

        val index = cleanlinessInspection.photoFiles()!!.indexOf(file)
        if (index > -1) {
            deletePhoto(index)
        }
    }

    /**
     * Removes the same index from the URI, checksum and file lists so the three parallel lists
     * stay aligned. It also deletes the removed file from disk. Copies of the checksum and URI
     * lists are then written back.
     */
    override fun deletePhoto(index: Int) {
        val agreement = assemble(agreement)
        val checkin = agreement.checkin!!
        val cleanlinessInspection = checkin.steps.interiorInspection!!.cleanliness!!

        val photoFiles = cleanlinessInspection.photoFiles!!
        val photoChecksums = cleanlinessInspection.photoChecksums()!!
        val photoUris = cleanlinessInspection.photoUris()!!

        photoUris.removeAt(index)
        photoChecksums.removeAt(index)
        photoFiles.removeAt(index)!!.delete()

        dispatchAgreementChanged(assembleExteriorInspection(agreement, photoFiles, ArrayList(photoChecksums), ArrayList(photoUris)))
    }

    /**
     * Throws if the index is outside the photo list or the photo data is missing.
     */
    override fun canDeletePhoto(index: Int): Boolean {
        val checkin = agreement.checkin!!
        val cleanlinessInspection = checkin.steps.interiorInspection!!.cleanliness!!
        val photoFiles = cleanlinessInspection.photoFiles!!

        return photoFiles[index] != null
    }

    /**
     * Each call names the picture file after the object id and the current time.
     */
    override fun getSinglePhotoFile(objectId: Long): File {
        return RentalAgreementRepository.createCheckinInteriorInspectionPictureFile(
                requireContext(),
                objectId,
                System.currentTimeMillis()
        )
    }

    /**
     * Writes the given photo lists into the interior cleanliness inspection and returns the same
     * agreement.
     */
    override fun assembleExteriorInspection(
            agreement: Agreement,
            photoFiles: ArrayList<File>,
            checksums: ArrayList<String?>,
            uris: ArrayList<Uri?>
    ): Agreement {
        val checkin = agreement.checkin!!
        val cleanlinessInspection = checkin.steps.interiorInspection!!.cleanliness!!

        // save
        cleanlinessInspection.setPhotoChecksums(checksums as ArrayList<String>)
        cleanlinessInspection.setPhotoFiles(photoFiles)
        cleanlinessInspection.setPhotoUris(uris as ArrayList<Uri>)
        return agreement
    }

    /**
     * The views and listeners are set up before super.onViewCreated, so any overridden method it
     * triggers finds the lateinit fields already assigned.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        photosSectionView = view.findViewById(R.id.check_inspection_photos_section)
        tagSectionView = view.findViewById(R.id.check_inspection_tag_section)
        tagsView = view.findViewById(R.id.check_agreement_tag_group)
        tagsView.setListener(object : AgreementTagsView.TagClickListener<CleanlinessTag> {
            override fun onTagClicked(tag: CleanlinessTag, chip: Chip) {
                handleTagClicked()
            }
        })

        emojiRatingView = view.findViewById(R.id.check_inspection_emoji_rating)
        emojiRatingView.setListener(object : EmojiRatingView.OnClickListener {
            override fun onEmojiClicked(rating: Int, textView: TextView, imageView: ImageView) {
                handleRating(rating)
            }
        })

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        logI("interior_inspection_checkin")
    }

    companion object
}
