/*
 * Hosts the fuel level step as a container of child pages and routes between them. bindAgreement
 * picks the first page. The reading page reports back through fragment results registered in
 * onCreate, and showManualReading chooses between the tutorial and the level page. The primary
 * button is forwarded to the current page, except on a page that is not an agreement fragment,
 * where it opens the camera. cameraLauncher then stores the gauge photo in the fuel step and opens
 * the level page, with photoFile carrying the target file across the launch and recreation.
 */
package com.syvafen.android.presentation.rental.agreement.common.fuel

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.Fuel
import com.syvafen.android.presentation.camera.CameraActivity
import com.syvafen.android.presentation.rental.agreement.common.AbstractAgreementFragment
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.presentation.composable.Header
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import java.io.File

/**
 * The fuel (or battery) level step. Either the level is read from the car over Bluetooth
 * ([getAutoFuelReadingFragment], then [getAutoFuelConfirmationFragment]), or, when the manual
 * reading applies ([shouldShowManualReading]) or the automatic one fails, the user takes a photo
 * of the gauge (a tutorial first, [tutorialSubtitleResId]) and sets the level
 * ([getFuelLevelFragment]). The pages are children of this fragment; the footer's primary button
 * goes to the page shown.
 */
abstract class AbstractFuelHomeAgreementFragment : AbstractAgreementFragment(R.layout.fragment_base) {

    companion object {
        // The reading page reports its outcome under these keys (see AbstractFuelLevelReadingAgreementFragment).
        private const val KEY_RESULT_AUTO_FAIL = "AbstractFuelHomeAgreementFragment.KEY_RESULT_AUTO_FAIL"
        private const val KEY_RESULT_AUTO_CONFIRMATION =
            "AbstractFuelHomeAgreementFragment.KEY_RESULT_AUTO_CONFIRMATION"
        /**
         * Bundle key under which photoFile's path is saved.
         */
        private const val STATE_PHOTO_FILE = "AbstractFuelHomeAgreementFragment.PHOTO_FILE"
    }

    abstract val tutorialSubtitleResId: Int
    /**
     * Screen name sent to analytics for this step.
     */
    abstract val trackingName: String

    abstract fun getFuelLevelFragment(): AbstractFuelLevelAgreementFragment
    abstract fun getFuelStep(agreement: Agreement?): Fuel?
    abstract fun createPhotoFile(): File
    abstract fun getAutoFuelReadingFragment(): AbstractFuelLevelReadingAgreementFragment
    abstract fun getAutoFuelConfirmationFragment(): AbstractAutoFuelReadingConfirmationFragment
    abstract fun shouldShowManualReading(agreement: Agreement): Boolean

    /**
     * The file the latest camera launch writes to; the result callback reads it.
     */
    private var photoFile: File? = null

    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val file = photoFile
        // A cancelled shot, or a missing file, leaves the step and the pages unchanged.
        if (result.resultCode != Activity.RESULT_OK || file == null || !file.exists()) return@registerForActivityResult
        // The gauge photo replaces any earlier one: one file, with a null checksum and a null uri
        // at the same index.
        getFuelStep(agreement)?.apply {
            photoFiles = arrayListOf(file)
            photoChecksums = arrayListOf(null)
            photoUris = arrayListOf(null)
        }
        dispatchAgreementChanged(agreement)
        // The level page opens directly after the shot, without going back through
        // showManualReading.
        addFragment(getFuelLevelFragment())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        photoFile = savedInstanceState?.getString(STATE_PHOTO_FILE)?.let(::File)

        // Registered on childFragmentManager with this fragment as lifecycle owner, so results
        // posted by the child pages are delivered to it once this fragment is started.
        childFragmentManager.setFragmentResultListener(KEY_RESULT_AUTO_FAIL, this) { _, _ ->
            showManualReading()
        }
        childFragmentManager.setFragmentResultListener(KEY_RESULT_AUTO_CONFIRMATION, this) { _, _ ->
            addFragment(getAutoFuelConfirmationFragment())
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        photoFile?.let { outState.putString(STATE_PHOTO_FILE, it.absolutePath) }
    }

    override fun bindAgreement(agreement: Agreement) {
        // Children restored by the fragment manager stay as they are.
        if (childFragmentManager.fragments.isNotEmpty()) return
        // Otherwise the automatic reading page comes first, and it can still fall back to manual
        // reading through KEY_RESULT_AUTO_FAIL.
        if (shouldShowManualReading(agreement)) {
            showManualReading()
        } else {
            addFragment(getAutoFuelReadingFragment())
        }
    }

    override fun trackAnalyticsStepEvent(rentalId: Long) {
        AnalyticsUtils.sendViewWidthObjectIdAgreementType(trackingName, rentalId, agreementType)
    }

    /**
     * Manual reading: with a gauge photo already taken, the level page; else the photo tutorial.
     */
    private fun showManualReading() {
        // A photo counts only if its file still exists, so a listed path whose file is gone leads
        // to the tutorial again. A null step or a null list gives false.
        val hasPhoto = getFuelStep(agreement)?.photoFiles?.any { it.exists() } == true
        if (hasPhoto) {
            addFragment(getFuelLevelFragment())
        } else {
            addFragment(FuelPhotoTutorialFragment.create(tutorialSubtitleResId))
            // Only the tutorial branch sets the buttons here, giving the camera button; the level
            // branch leaves them to that page.
            requireCallback().apply {
                setPrimaryButton(R.string.agreement_open_fuel_take_picture, R.drawable.ic_cobalt_camera)
                hideSecondaryButton()
                setButtonsEnabled(true)
            }
        }
    }

    override fun onPrimaryButtonClick() {
        super.onPrimaryButtonClick()
        // A current page that is an agreement fragment handles the click itself. Any other page,
        // or none, opens the camera.
        when (val current = getCurrentFragment()) {
            is AbstractAgreementFragment -> current.onPrimaryButtonClick()
            else -> takeGaugePicture()
        }
    }

    private fun takeGaugePicture() {
        // A new file for each shot, stored before launching so both the result callback and the
        // saved state see it.
        val file = createPhotoFile().also { photoFile = it }
        cameraLauncher.launch(CameraActivity.createIntent(requireContext(), file))
    }

    /**
     * The tutorial page: how to take the photo of the gauge.
     */
    class FuelPhotoTutorialFragment : androidx.fragment.app.Fragment() {
        companion object {
            private const val ARGUMENT_SUBTITLE = "FuelPhotoTutorialFragment.SUBTITLE"

            fun create(subtitleResId: Int) = FuelPhotoTutorialFragment().apply {
                arguments = Bundle().apply { putInt(ARGUMENT_SUBTITLE, subtitleResId) }
            }
        }

        override fun onCreateView(
            inflater: android.view.LayoutInflater,
            container: android.view.ViewGroup?,
            savedInstanceState: Bundle?,
        ): View = ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            // The subtitle is resolved once, when the view is created, from the resource id in the
            // arguments.
            val subtitle = getString(requireArguments().getInt(ARGUMENT_SUBTITLE))
            setContent {
                CobaltTheme {
                    Header(
                        title = subtitle,
                        illustrationResId = R.drawable.il_cobalt_fuel_pump,
                    )
                }
            }
        }
    }
}
