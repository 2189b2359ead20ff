/*
 * Drives the damages form of one interior area at check-in. bindAgreement loads the area's step
 * into the view model and opens the camera at once when there is no overview photo and no capture
 * is pending. takePicture creates a timestamped file, records it and its kind as pending, and
 * launches either the guided inspection camera for the overview or the plain camera for an extra
 * photo. The launcher callback hands the file to the view model only after a successful capture.
 * The pending file and kind are kept in the saved state, and the Compose content copies the view
 * model's enabled state onto the footer's primary button.
 */
package com.syvafen.android.presentation.rental.agreement.checkin.interior.damages

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.InteriorDamage
import com.syvafen.android.data.repository.RentalAgreementRepository
import com.syvafen.android.presentation.camera.CameraActivity
import com.syvafen.android.presentation.camera.exteriorinspection.InspectionStepConfig
import com.syvafen.android.presentation.rental.agreement.common.AbstractAgreementFragment
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import java.io.File

/**
 * The damages form of one interior area (front or back seats): an overview photo taken from the
 * area's angle, the damage tags, extra photos of the damages, or the box "no damage". The primary
 * button is enabled when the form is complete ([InteriorInspectionDamagesViewModel]); the
 * subclasses write the form into their area of the agreement ([assemble]).
 */
abstract class InteriorInspectionDamagesFormFragment<T : InteriorDamage> : AbstractAgreementFragment() {

    companion object {
        /**
         * Bundle keys for the in-flight capture, read in onCreate and written in
         * onSaveInstanceState.
         */
        private const val STATE_PENDING_FILE = "InteriorInspectionDamagesFormFragment.PENDING_FILE"
        private const val STATE_PENDING_OVERVIEW = "InteriorInspectionDamagesFormFragment.PENDING_OVERVIEW"
    }

    /**
     * Scoped to this fragment, so each area's form has its own view model.
     */
    protected val viewModel: InteriorInspectionDamagesViewModel by viewModels()

    abstract fun getDamageStep(agreement: Agreement): T
    abstract val interiorInspectionType: InteriorInspectionType
    abstract fun getAngleResId(): Int
    abstract fun getExampleResId(): Int
    abstract fun getScreenName(): String

    /**
     * Non-null while a capture is in flight. It is set just before the camera launches and cleared
     * as soon as its result arrives.
     */
    private var pendingFile: File? = null
    private var pendingIsOverview = false

    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val file = pendingFile ?: return@registerForActivityResult
        // Cleared before the checks below, so a cancelled or failed capture also ends the pending
        // state. A later bindAgreement without an overview photo then opens the camera again.
        pendingFile = null
        // A cancelled camera, or one that never wrote the file, adds nothing to the form.
        if (result.resultCode != Activity.RESULT_OK || !file.exists()) return@registerForActivityResult
        if (pendingIsOverview) viewModel.overviewPhotoTaken(file) else viewModel.extraPhotoTaken(file)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores a capture that was in flight when the fragment was recreated, so the launcher
        // callback still knows which file and kind it was. Without saved state both fields keep
        // their defaults: null and false.
        pendingFile = savedInstanceState?.getString(STATE_PENDING_FILE)?.let(::File)
        pendingIsOverview = savedInstanceState?.getBoolean(STATE_PENDING_OVERVIEW) ?: false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written only when non-null, so a missing key restores as no pending file.
        pendingFile?.let { outState.putString(STATE_PENDING_FILE, it.absolutePath) }
        outState.putBoolean(STATE_PENDING_OVERVIEW, pendingIsOverview)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                CobaltTheme {
                    val enabled = viewModel.primaryButtonEnabledState
                    // Keyed on the value, so the footer is updated each time it changes. A null
                    // value leaves the button as it is.
                    LaunchedEffect(enabled) {
                        enabled?.let { requireCallback().setPrimaryButtonEnabled(it) }
                    }
                    InteriorInspectionDamagesScreen(
                        uiState = viewModel.uiState,
                        onPictureClick = { takePicture(overview = true) },
                        onTagClick = viewModel::onTagClick,
                        onExtraPhotoClick = { },
                        onAddPhotoClick = { takePicture(overview = false) },
                        onRemovePhotoClick = viewModel::removeExtraPhoto,
                        onCheckboxCheck = viewModel::onCheckboxCheck,
                        interiorInspectionType = interiorInspectionType,
                    )
                }
            }
        }

    override fun bindAgreement(agreement: Agreement) {
        // The subclass picks which area's step the view model works on through getDamageStep.
        viewModel.bindAgreement(getDamageStep(agreement))
        // The form shows once its overview photo exists: that photo is taken first.
        if (viewModel.uiState.photoFile == null && pendingFile == null) takePicture(overview = true)
    }

    override fun trackAnalyticsStepEvent(rentalId: Long) {
        AnalyticsUtils.sendViewWidthObjectIdAgreementType(
            "/agreement/checkin/interior_inspection/damages/${getScreenName()}",
            rentalId,
            agreementType
        )
    }

    private fun takePicture(overview: Boolean) {
        // The current time in the name gives each capture its own file, so a retake or an extra
        // photo never reuses an earlier file.
        val file = RentalAgreementRepository.createCheckinInteriorInspectionPictureFile(
            requireContext(), rentalId, System.currentTimeMillis()
        )
        // Recorded before launching so the result callback, and the saved state if the fragment is
        // recreated meanwhile, can tell which file and kind the capture is for.
        pendingFile = file
        pendingIsOverview = overview
        val intent = if (overview) {
            // The overview uses the guided camera with a single step carrying this area's angle
            // and example images. Extra photos use the plain camera.
            CameraActivity.createExteriorInspectionIntent(
                requireContext(),
                arrayListOf(InspectionStepConfig(file, getAngleResId(), null, getExampleResId())),
            )
        } else {
            CameraActivity.createIntent(requireContext(), file)
        }
        cameraLauncher.launch(intent)
    }
}
