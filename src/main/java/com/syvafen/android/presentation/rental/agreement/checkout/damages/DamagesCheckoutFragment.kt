/*
 * Runs the check-out damages step as a Compose screen whose state sits in one observable
 * DamagesUiState. bindAgreement fills that state from the agreement's damages step. The screen
 * callbacks change it, and each change that affects enablement re-evaluates the primary button
 * through updatePrimaryButton. Photos come from the camera through cameraLauncher, with
 * pendingFile linking each launch to its result, also across recreation. On next, assemble copies
 * the state back into the agreement.
 */
package com.syvafen.android.presentation.rental.agreement.checkout.damages

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.Damages
import com.syvafen.android.data.repository.RentalAgreementRepository
import com.syvafen.android.presentation.camera.CameraActivity
import com.syvafen.android.presentation.common.FragmentHolderActivity
import com.syvafen.android.presentation.rental.agreement.checkout.damages.guide.DamagesGuideFragment
import com.syvafen.android.presentation.rental.agreement.common.AbstractAgreementFragment
import com.syvafen.android.presentation.rental.agreement.common.damages.DamagesUiState
import com.syvafen.android.presentation.rental.agreement.common.damages.SelectableDamageTag
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import java.io.File
import android.net.Uri
import java.util.Collections

/**
 * Check-out damages declaration: the damages found (tags, photos, a description), or the box "no
 * new damage". Next is enabled when a tag is chosen with at least one photo, or when no tag is
 * chosen and the box is ticked.
 */
class DamagesCheckoutFragment : AbstractAgreementFragment() {

    companion object {
        /**
         * Bundle key for pendingFile's path, so a shot still reaches the list if the fragment is
         * recreated while the camera is open.
         */
        private const val STATE_PENDING_FILE = "DamagesCheckoutFragment.PENDING_FILE"
    }

    /**
     * Scalar fields change by replacing the whole value with copy, while tags and extraPhotos are
     * state lists changed in place. Both kinds of change redraw the screen.
     */
    private val uiState = mutableStateOf(DamagesUiState())
    /**
     * The file handed to the camera for the shot in progress; null when none is pending.
     */
    private var pendingFile: File? = null

    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val file = pendingFile ?: return@registerForActivityResult
        // Cleared before the result is checked, so a cancelled shot leaves nothing pending.
        pendingFile = null
        if (result.resultCode == Activity.RESULT_OK && file.exists()) {
            // Removing first keeps one entry per file and moves a retaken file to the end.
            uiState.value.extraPhotos.apply { remove(file); add(file) }
            updatePrimaryButton()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launcher's callback reads this field, so it is restored in onCreate.
        pendingFile = savedInstanceState?.getString(STATE_PENDING_FILE)?.let(::File)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        pendingFile?.let { outState.putString(STATE_PENDING_FILE, it.absolutePath) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                CobaltTheme {
                    // Description edits only copy the state, because the text plays no part in
                    // enabling next. The tag, photo and checkbox callbacks re-evaluate the button.
                    DamagesCheckoutScreen(
                        uiState = uiState.value,
                        onTagClick = ::onTagClick,
                        onExtraPhotoClick = { },
                        onAddPhotoClick = ::takePicture,
                        onRemovePhotoClick = { file ->
                            uiState.value.extraPhotos.remove(file)
                            updatePrimaryButton()
                        },
                        onDescriptionChange = { uiState.value = uiState.value.copy(description = it) },
                        onCheckboxCheck = {
                            uiState.value = uiState.value.copy(isCheckboxChecked = it)
                            updatePrimaryButton()
                        },
                        onDamagesGuideClick = ::openDamagesGuide,
                    )
                }
            }
        }

    override fun bindAgreement(agreement: Agreement) {
        val damages = getDamages(agreement)
        val selected = damages.damageSelectedTags.orEmpty()
        // A tag is ticked when any selected tag has the same tagValue, so the match does not rely
        // on object equality. The checkbox is ticked only when hasDeclaredDamages is false; null
        // leaves it unticked. Null photo entries are dropped.
        uiState.value = DamagesUiState(
            tags = mutableStateListOf<SelectableDamageTag>().apply {
                addAll(damages.damagesTags.orEmpty().map { tag ->
                    SelectableDamageTag(isChecked = selected.any { it.tagValue == tag.tagValue }, tag = tag)
                })
            },
            extraPhotos = mutableStateListOf<File>().apply { addAll(damages.photoFiles.orEmpty().filterNotNull()) },
            description = damages.description,
            isCheckboxChecked = damages.hasDeclaredDamages == false,
        )
        requireCallback().apply {
            setPrimaryButton(R.string.check_next)
            hideSecondaryButton()
        }
        // Runs after uiState is rebuilt, because it reads the new state.
        updatePrimaryButton()
    }

    override fun trackAnalyticsStepEvent(rentalId: Long) {
        AnalyticsUtils.sendViewWidthObjectIdAgreementType("/agreement/checkout/damages", rentalId, agreementType)
    }

    private fun getDamages(agreement: Agreement): Damages = agreement.checkout!!.steps.damages!!

    /**
     * The clicked tag carries its new isChecked, which is written into the list entry whose tag is
     * equal. A tag not in the list changes nothing.
     */
    private fun onTagClick(tag: SelectableDamageTag) {
        val tags = uiState.value.tags
        val index = tags.indexOfFirst { it.tag == tag.tag }
        if (index >= 0) tags[index] = tags[index].copy(isChecked = tag.isChecked)
        updatePrimaryButton()
    }

    private fun updatePrimaryButton() {
        val state = uiState.value
        val hasSelectedTags = state.tags.any { it.isChecked }
        // With a tag ticked, next needs at least one photo and the checkbox is ignored; with no
        // tag ticked, it needs the checkbox. For example, one tag and zero photos gives disabled,
        // and no tag with the box ticked gives enabled.
        val enabled = (hasSelectedTags && state.extraPhotos.isNotEmpty()) || (!hasSelectedTags && state.isCheckboxChecked)
        requireCallback().setPrimaryButtonEnabled(enabled)
    }

    private fun takePicture() {
        // Each shot asks for a new file, keyed by rentalId and the current time in milliseconds.
        val file = RentalAgreementRepository.createCheckoutDamagesPictureFile(
            requireContext(), rentalId, System.currentTimeMillis()
        )
        // Set before launching so the result callback knows which file to check.
        pendingFile = file
        cameraLauncher.launch(CameraActivity.createIntent(requireContext(), file))
    }

    private fun openDamagesGuide() {
        startActivity(
            FragmentHolderActivity.create(
                context = requireContext(),
                fragmentName = DamagesGuideFragment::class,
                extra = DamagesGuideFragment.createBundle(rentalId),
            )
        )
    }

    override fun onPrimaryButtonClick() {
        super.onPrimaryButtonClick()
        assembleAndNext()
    }

    override fun assemble(agreement: Agreement): Agreement {
        val state = uiState.value
        val selectedTags = state.tags.filter { it.isChecked }.map { it.tag }
        with(getDamages(agreement)) {
            // No-damage branch: the photo, checksum, uri and selected-tag lists are emptied in
            // place. Lists that are null stay null, and the description is left as it was.
            if (selectedTags.isEmpty() && state.isCheckboxChecked) {
                hasDeclaredDamages = false
                photoFiles?.clear()
                photoChecksums?.clear()
                photoUris?.clear()
                damageSelectedTags?.clear()
            } else {
                // Otherwise the photos are copied into a new list, with a null checksum and a null
                // uri per photo so the three lists keep the same length. Three photos give [null,
                // null, null] for both. The selected tags replace any earlier ones.
                hasDeclaredDamages = true
                photoFiles = ArrayList(state.extraPhotos)
                photoChecksums = ArrayList(Collections.nCopies<String>(state.extraPhotos.size, null))
                photoUris = ArrayList(Collections.nCopies<Uri>(state.extraPhotos.size, null))
                damageSelectedTags = HashSet(selectedTags)
                description = state.description
            }
        }
        return agreement
    }
}
