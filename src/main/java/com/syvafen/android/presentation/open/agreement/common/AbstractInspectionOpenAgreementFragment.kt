/*
 * Runs a damage-inspection step of an agreement flow. The user declares either no damages or
 * damages; declaring damages shows a message section with a description field, and photos can be
 * taken and uploaded. The radio group, the description watcher and `bindAgreement` each end in the
 * abstract `invalidateValidateButton`, so subclasses decide when the next button is enabled.
 * Subclasses also bind the inspection, mark the agreement confirmed and delete photos. Upload
 * state callbacks from the parent class are mirrored onto the upload view, and saving hands off to
 * the hosting activity.
 */
package com.syvafen.android.presentation.open.agreement.common

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.RadioGroup
import com.afollestad.materialdialogs.MaterialDialog
import com.syvafen.android.R
import com.syvafen.android.data.model.open.agreement.OpenAgreement
import com.syvafen.android.presentation.common.PhotoViewActivity
import com.syvafen.android.presentation.common.PhotosUploadView
import com.syvafen.android.presentation.open.agreement.checkout.ThumbnailPhotoPresentableAdapter
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.util.KeyboardStateListener
import com.syvafen.android.util.ScrollUtils
import com.raltatia.cobalt.presentation.view.ext.bind
import com.syvafen.android.view.BetterScrollView
import com.syvafen.android.view.CheckedTextView
import com.syvafen.android.view.ClickableViewHolder
import java.io.File

abstract class AbstractInspectionOpenAgreementFragment : AbstractUploadOpenAgreementFragment() {

    companion object {}

    protected val scrollView by bind<BetterScrollView>(R.id.ch_o_a_e_all_sv)
    protected val validateButton by bind<View>(R.id.fooagreement_check_declaration_next_button)

    protected val declarationRadioGroupView by bind<RadioGroup>(R.id.ch_o_a_e_declaration_rgv)

    protected val messageSectionView by bind<View>(R.id.ch_o_a_e_message_ll)
    protected val damagesDescription by bind<EditText>(R.id.ch_o_a_e_message_et)
    protected val damagesInspectionView by bind<CheckedTextView>(R.id.ch_o_a_e_pictures_ctv)

    protected val damagesInspectionPhotosUpload by bind<PhotosUploadView>(R.id.ch_o_a_e_pictures_upload)

    /**
     * Nullable because it is created only in `onViewCreated`, yet `onDestroy` also reads it to
     * unregister it from the scroll view.
     */
    private var keyboardStateListener: KeyboardStateListener? = null

    /**
     * A single instance serves every thumbnail; the `position` it receives indexes into the
     * uploadable's photo files and URIs.
     */
    private val photoPreviewClickListener = PhotoPreviewClickListener()

    /**
     * Only the two known ids change the message section's visibility. Any other id, such as -1
     * after the group is cleared, still re-evaluates the next button.
     */
    private val onCheckedChangeListener = RadioGroup.OnCheckedChangeListener { radioGroup, checkedId ->
        when (checkedId) {
            R.id.ch_o_a_e_declaration_no_damages_rb -> onNoDamagesSelected()
            R.id.ch_o_a_e_declaration_damages_declared_rb -> onDamagesChecked()
        }

        invalidateValidateButton(agreement)
    }

    private val descriptionWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        // Every edit to the description re-checks the next button, so a subclass can require text
        // before enabling it.
        override fun afterTextChanged(s: Editable) {
            invalidateValidateButton(agreement)
        }
    }

    private val descriptionTouchListener = View.OnTouchListener { view, event ->
        // Let the description scroll its own content once it exceeds its maximum lines.
        if (damagesDescription.lineCount > damagesDescription.maxLines) {
            val action = event.actionMasked
            // Suppose `maxLines` is 5 and the text has 8 lines. While the finger is down or
            // moving, the parent is told not to intercept, so the field scrolls its own text. On
            // `ACTION_UP` the request is lifted, so the outer scroll view can take touches again.
            view.parent.requestDisallowInterceptTouchEvent(MotionEvent.ACTION_UP != action)
        }

        // By returning false, we are explicitly not consuming MotionEvent
        // in order to allow the regular text selection to execute.
        false
    }

    /**
     * This listener is notified through the scroll view's layout changes (see `onViewCreated`),
     * not through any focus event.
     */
    private val keyboardStateChangedListener = object : KeyboardStateListener.KeyboardStateChangedListener {
        override fun onKeyboardOpen() {
            // We scroll down only if the damages description is focused; not when any keyboard gets open.
            if (damagesDescription.hasFocus()) {
                scrollToBottom()
            }
        }

        override fun onKeyboardClose() {}
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        supportActionBar?.setDisplayShowTitleEnabled(true)

        declarationRadioGroupView.setOnCheckedChangeListener(onCheckedChangeListener)

        damagesDescription.addTextChangedListener(descriptionWatcher)

        damagesDescription.setOnTouchListener(descriptionTouchListener)

        // The tapped slot position is ignored; every add slot opens the camera the same way as
        // tapping the pictures row.
        damagesInspectionPhotosUpload.setOnPhotoAddClickListener(object : ThumbnailPhotoPresentableAdapter.OnPhotoAddClickListener {
            override fun onAddClick(position: Int) {
                onDamagesPhotosClick()
            }
        })

        damagesInspectionPhotosUpload.setOnPreviewClickListener(photoPreviewClickListener)

        damagesInspectionPhotosUpload.callback = object : PhotosUploadView.Callback {
            // Retry restarts the parent's upload and logs a retry view keyed by the rental id.
            override fun onErrorButtonClick() {
                startPhotoUpload()
                AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkout/damages/pictures_upload/retry", rentalId)
            }
        }

        damagesInspectionView.setOnClickListener { onDamagesPhotosClick() }

        validateButton.setOnClickListener { onNextClick() }

        // One listener is built per created view and attached to the scroll view, so keyboard open
        // and close are inferred from its layout changes.
        keyboardStateListener = KeyboardStateListener(requireActivity(), keyboardStateChangedListener)

        scrollView.addOnLayoutChangeListener(keyboardStateListener)


    }

    override fun onDestroy() {
        scrollView.removeOnLayoutChangeListener(keyboardStateListener)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request 1 is the photo preview; result 2 asks to delete the previewed photo.
        if (requestCode == 1
                && resultCode == 2
                && data != null
        ) {
            val file = PhotoViewActivity.getFile(data)
            deletePhoto(file)
        }
    }

    /**
     * The order matters: the parent binds first, then the subclass fills in the inspection state,
     * then upload troubleshooting runs against that bound state.
     */
    override fun bindAgreement(agreement: OpenAgreement) {
        super.bindAgreement(agreement)

        bindInspection(agreement)

        troubleshootPhotoUpload()
    }

    abstract fun bindInspection(agreement: OpenAgreement)

    abstract fun invalidateValidateButton(agreement: OpenAgreement)

    abstract fun setAgreementConfirmed()

    /**
     * Returns null while neither option is checked, so callers can tell "not answered" apart from
     * "no damages".
     */
    protected fun hasDamages(): Boolean? = when (declarationRadioGroupView.checkedRadioButtonId) {
        R.id.ch_o_a_e_declaration_no_damages_rb -> false
        R.id.ch_o_a_e_declaration_damages_declared_rb -> true
        else -> null
    }

    abstract fun deletePhoto(file: File)

    abstract fun deletePhoto(position: Int)

    abstract fun canDeletePhoto(position: Int): Boolean

    override fun getWalkaroundPhotoFiles(id: Long): ArrayList<File> {
        throw NotImplementedError("Not implemented in this case.")
    }

    private fun onDamagesPhotosClick() {
        // Focus is cleared first, so the keyboard listener will not scroll to the message section.
        // The current form is then assembled and dispatched before the camera opens, so the
        // entered declaration and text go out before the screen is left.
        damagesDescription.clearFocus()
        dispatchAgreementChanged(assemble(agreement))
        startCamera()
    }

    private fun onNextClick() {
        // While an upload is running, a dialog is shown. Only the negative button, which carries
        // the "yes" option text, cancels the upload and finishes. The positive button just
        // dismisses the dialog, and the user stays on this step.
        if (isServiceUploading) {
            MaterialDialog.Builder(requireContext())
                .title(R.string.fooagreement_check_photo_upload_alert_title)
                .content(R.string.fooagreement_check_photo_upload_alert_description)
                .positiveText(R.string.fooagreement_check_photo_upload_alert_option_no)
                .negativeText(R.string.fooagreement_check_photo_upload_alert_option_yes)
                .onNegative { _, _ -> cancelPhotoUploadAndFinish() }
                .show()
        } else {
            saveAndFinish()
        }
    }

    private fun cancelPhotoUploadAndFinish() {
        cancelPhotoUpload()
        saveAndFinish()
    }

    private fun saveAndFinish() {
        // Both null (unanswered) and false skip this event; only an explicit damages declaration
        // is logged.
        if (hasDamages() == true) {
            AnalyticsUtils.sendViewWithObjectId("/agreement/open/checkout/damages/declared", rentalId)
        }

        // Update the agreement before saving.
        setAgreementConfirmed()

        // The host activity must be a `CommonOpenAgreementActivity`; any other host makes this
        // cast throw.
        val fragmentHost = requireActivity() as CommonOpenAgreementActivity

        fragmentHost.saveAndFinish()
    }

    /**
     * These are open hooks. An override that does not call super leaves the message section's
     * visibility unchanged.
     */
    protected open fun onDamagesChecked() {
        messageSectionView.visibility = View.VISIBLE
    }

    protected open fun onNoDamagesSelected() {
        messageSectionView.visibility = View.GONE
    }

    private fun scrollToBottom() {
        ScrollUtils.requestScrollTo(scrollView, messageSectionView, false)
    }

    override fun onPhotoUploading() {
        super.onPhotoUploading()
        damagesInspectionPhotosUpload.onPhotoUploading()
        // Only the uploading state sets this subtitle; the idle and error callbacks below forward
        // to the upload view alone and leave the subtitle as it was.
        damagesInspectionView.subtitle = getString(R.string.fooagreement_check_photo_uploading_title_in_progress)
    }

    override fun onPhotoIdle() {
        super.onPhotoIdle()
        damagesInspectionPhotosUpload.onPhotoIdle()
    }

    override fun onPhotoUploadError() {
        super.onPhotoUploadError()
        damagesInspectionPhotosUpload.onPhotoUploadError()
    }

    /**
     * The page scrolls to the message section and the thumbnail strip scrolls to its last item,
     * which shows the newly added photo.
     */
    override fun onPhotoAdded() {
        scrollToBottom()
        damagesInspectionPhotosUpload.scrollToLast()
    }

    private inner class PhotoPreviewClickListener : ClickableViewHolder.OnClickListener {

        override fun onClick(view: View, position: Int) {
            // This returns silently when there is no uploadable, no file list, or no file at
            // `position`. `hasUploadedPhoto` is true only when a URI exists at the same index. For
            // example, with 3 files and 2 URIs, tapping position 2 opens the viewer with false.
            val uploadable = getPhotoUploadable(agreement)
            val files = uploadable?.photoFiles() ?: return
            val file = files.getOrNull(position) ?: return
            val uris = uploadable.photoUris()
            val hasUploadedPhoto = uris?.getOrNull(position) != null

            val intent = PhotoViewActivity.create(requireContext(), file, hasUploadedPhoto)
            startActivityForResult(intent, 1)
        }

        override fun onLongClick(view: View, position: Int): Boolean {
            // Returning false leaves the long press unconsumed for photos that cannot be deleted.
            // Once the menu is shown, true is returned, while the menu's own listener always
            // reports false.
            if (!canDeletePhoto(position)) return false

            PopupMenu(view.context, view)
                .apply {
                    inflate(R.menu.menu_remove_photo)
                    setOnMenuItemClickListener { item ->
                        if (item.itemId == R.id.action_remove_photo) {
                            deletePhoto(position)
                        }
                        false
                    }
                    show()
                }

            return true
        }
    }


}
