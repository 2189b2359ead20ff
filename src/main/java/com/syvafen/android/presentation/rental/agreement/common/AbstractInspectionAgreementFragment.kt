/*
 * Base for inspection steps that collect damage photos. onViewCreated looks up the scroll view and
 * photo views and wires their taps to the camera before calling the superclass. On resume it sets
 * a next primary button, hides the secondary button and lets the subclass refresh validation. A
 * primary click records confirmation and advances to the next step. Tapping a preview opens
 * PhotoViewActivity, and both a deletion result from it and a long-press menu go to the subclass
 * deletePhoto overloads.
 */
package com.syvafen.android.presentation.rental.agreement.common

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.PopupMenu
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.presentation.common.PhotoViewActivity
import com.syvafen.android.presentation.common.PhotosUploadView
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.view.BetterScrollView
import com.syvafen.android.view.CheckedTextView
import com.syvafen.android.view.ClickableViewHolder
import com.raltatia.timber.Timber
import java.io.File

/**
 * Contains helper for images upload.
 */
abstract class AbstractInspectionAgreementFragment : AbstractPhotoAgreementFragment {

    protected lateinit var scrollView: BetterScrollView
    protected lateinit var damagesInspectionPhotosUpload: PhotosUploadView
    protected lateinit var damagesInspectionView: CheckedTextView

    constructor() : super()

    constructor(layoutId: Int) : super(layoutId)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Views initialisation
        scrollView = view.findViewById(R.id.scroll_view)
        damagesInspectionPhotosUpload = view.findViewById(R.id.check_inspection_photos_upload)
        damagesInspectionView = view.findViewById(R.id.check_inspection_photos)

        // Controller
        damagesInspectionPhotosUpload.setOnPhotoAddClickListener { onDamagesPhotosClick() }
        damagesInspectionPhotosUpload.setOnPreviewClickListener(photoPreviewClickListener)
        // The upload error starts hidden each time the view is created.
        damagesInspectionPhotosUpload.setErrorVisible(false)
        damagesInspectionView.setOnClickListener { onDamagesPhotosClick() }

        // Called last, so the lateinit views are assigned before the base onViewCreated may call
        // bindAgreement.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        requireCallback().apply {
            setPrimaryButton(R.string.check_next)
            hideSecondaryButton()
        }
        // Runs on every resume, including after returning from another activity, so the validate
        // button follows the current agreement.
        invalidateValidateButton(agreement)
    }

    override fun bindAgreement(agreement: Agreement) {
        Timber.d("bindAgreement")
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ADD PHOTO
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    override fun onPrimaryButtonClick() {
        super.onPrimaryButtonClick()

        // hasDamages is nullable, and only an explicit true sends the damages-declared event; null
        // and false skip it.
        if (hasDamages() == true) {
            AnalyticsUtils.sendViewWidthObjectIdAgreementType(
                "/agreement/checkout/damages/declared",
                rentalId,
                agreementType
            )
        }
        // The subclass records confirmation, then the step advances right away without going
        // through assembleAndNext's save.
        setAgreementConfirmed()
        requireCallback().moveToNext()
    }

    abstract fun setAgreementConfirmed()

    abstract fun hasDamages(): Boolean?

    protected open fun onDamagesPhotosClick() {
        Timber.d("onDamagesPhotosClick")
        startCamera()
    }

    override fun getExteriorInspectionPhotoFiles(rentalId: Long): ArrayList<File> {
        throw NotImplementedError("Not implemented in this case.")
    }

    abstract fun invalidateValidateButton(agreement: Agreement)

    override fun onPhotoAdded() {
        // After a photo is added, both the page and the photo strip scroll so the newest item is
        // shown.
        scrollToBottom()
        damagesInspectionPhotosUpload.scrollToLast()
    }

    abstract fun scrollToBottom()

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // DELETE PHOTO
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    abstract fun deletePhoto(position: Int)

    abstract fun deletePhoto(file: File)

    abstract fun canDeletePhoto(position: Int): Boolean

    /**
     * Registered in a property initializer, that is during construction, which meets the rule that
     * registerForActivityResult is called before the fragment is created.
     */
    private val photoViewIntentLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Result code 2: the photo was deleted from the preview screen
            if (it.resultCode == 2) {
                it.data?.let { data ->
                    deletePhoto(PhotoViewActivity.getFile(data))
                }
            }
        }

    private val photoPreviewClickListener: ClickableViewHolder.OnClickListener = object : ClickableViewHolder.OnClickListener {
        override fun onClick(view: View, position: Int) {
            // The preview opens only if the position exists in the photo file list; hasPhotoUri
            // tells the viewer whether a URI exists at the same index.
            val photoUploadable = getPhotoUploadable(agreement)
            photoUploadable.photoFiles()?.getOrNull(position)?.let { photoFile ->
                val hasPhotoUri = photoUploadable.photoUris()?.getOrNull(position) != null
                photoViewIntentLauncher.launch(PhotoViewActivity.create(requireContext(), photoFile, hasPhotoUri))
            }
        }

        override fun onLongClick(view: View, position: Int): Boolean {
            // When deletion is not allowed, the long press is left unconsumed; otherwise a popup
            // with a delete item is shown and true consumes the press.
            if (!canDeletePhoto(position)) {
                return false
            }
            PopupMenu(view.context, view)
                .apply {
                    inflate(R.menu.fragment_open_agreement_checkout_damages)
                    setOnMenuItemClickListener { item ->
                        val itemId = item.itemId
                        if (itemId == R.id.menu_delete) {
                            // Deletes by the list position captured when the menu was opened, not
                            // by file.
                            deletePhoto(position)
                        }
                        false
                    }
                }
                .show()
            return true
        }
    }
}
