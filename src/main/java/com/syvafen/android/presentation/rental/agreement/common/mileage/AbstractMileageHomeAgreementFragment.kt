/*
 * Runs the mileage step as the host of one child page, the photo tutorial or the value page.
 * bindAgreement picks the page from whether the step already has a photo file on disk. The primary
 * button either forwards to the value page or starts the camera on a fresh file. The camera result
 * stores that file in the mileage step, reports the agreement as changed and switches to the value
 * page. The pending file's path goes into the saved-instance bundle, so the result can still find
 * it after the fragment is recreated.
 */
package com.syvafen.android.presentation.rental.agreement.common.mileage

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.Mileage
import com.syvafen.android.presentation.camera.CameraActivity
import com.syvafen.android.presentation.rental.agreement.common.AbstractAgreementFragment
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.presentation.composable.Header
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import java.io.File
import android.net.Uri
import java.util.Collections

/**
 * The mileage step: a tutorial ([tutorialSubtitleResId]) asks for a photo of the odometer, then the
 * value is typed ([getMileageValueFragment]). With a photo already taken the value page shows at
 * once. The pages are children of this fragment; the footer's primary button goes to the page
 * shown.
 */
abstract class AbstractMileageHomeAgreementFragment : AbstractAgreementFragment(R.layout.fragment_base) {

    companion object {
        private const val STATE_PHOTO_FILE = "AbstractMileageHomeAgreementFragment.PHOTO_FILE"
    }

    /**
     * String resource handed to the tutorial page as its subtitle.
     */
    abstract val tutorialSubtitleResId: Int

    abstract fun getMileageValueFragment(): AbstractMileageAgreementFragment
    /**
     * The step whose photo lists are read and written; null makes the step count as having no
     * photo and skips storing a new one.
     */
    abstract fun getMileageStep(agreement: Agreement?): Mileage?
    abstract fun createPhotoFile(): File
    abstract fun getTrackingName(): String

    /**
     * File the camera was last asked to write: set just before launch and read back by the result
     * callback.
     */
    private var photoFile: File? = null

    /**
     * Registered at construction, since the Activity Result API needs registration before the
     * fragment is started.
     */
    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val file = photoFile
        // A cancelled camera, a lost file reference or a file never written leaves everything as
        // it was, and the tutorial stays shown.
        if (result.resultCode != Activity.RESULT_OK || file == null || !file.exists()) return@registerForActivityResult
        getMileageStep(agreement)?.apply {
            // Replaces any earlier photo; the checksum and uri lists get one null entry each, so
            // all three lists have the same length as photoFiles.
            photoFiles = arrayListOf(file)
            photoChecksums = ArrayList(Collections.nCopies<String>(1, null))
            photoUris = ArrayList(Collections.nCopies<Uri>(1, null))
        }
        dispatchAgreementChanged(agreement)
        // The value page is added only after the agreement change has been dispatched.
        addFragment(getMileageValueFragment())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilds the pending file from its saved absolute path, so a result that arrives after
        // recreation still points to the right file.
        photoFile = savedInstanceState?.getString(STATE_PHOTO_FILE)?.let(::File)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        photoFile?.let { outState.putString(STATE_PHOTO_FILE, it.absolutePath) }
    }

    override fun bindAgreement(agreement: Agreement) {
        // Once a page is added, later bindings leave the shown page, and the footer it set, as
        // they are.
        if (childFragmentManager.fragments.isNotEmpty()) return
        // A stored path whose file was deleted does not count; a null step or null list gives
        // false through == true.
        val hasPhoto = getMileageStep(agreement)?.photoFiles?.any { it.exists() } == true
        if (hasPhoto) {
            addFragment(getMileageValueFragment())
        } else {
            addFragment(MileagePhotoTutorialFragment.create(tutorialSubtitleResId))
            // Only the tutorial gets its footer from here, with a camera button that is always
            // enabled.
            requireCallback().apply {
                setPrimaryButton(R.string.agreement_mileage_take_picture, R.drawable.ic_cobalt_camera)
                hideSecondaryButton()
                setButtonsEnabled(true)
            }
        }
    }

    override fun trackAnalyticsStepEvent(rentalId: Long) {
        // Reports the view with the subclass's tracking name, the rental id and the agreement
        // type.
        AnalyticsUtils.sendViewWidthObjectIdAgreementType(getTrackingName(), rentalId, agreementType)
    }

    override fun onPrimaryButtonClick() {
        super.onPrimaryButtonClick()
        // When the value page is shown it takes the click; anything else, the tutorial included,
        // opens the camera.
        when (val current = getCurrentFragment()) {
            is AbstractAgreementFragment -> current.onPrimaryButtonClick()
            else -> {
                // Each click makes a new file through createPhotoFile and remembers it before the
                // launch, so the result callback reads that same file.
                val file = createPhotoFile().also { photoFile = it }
                cameraLauncher.launch(CameraActivity.createIntent(requireContext(), file))
            }
        }
    }

    /**
     * The tutorial page: how to take the photo of the odometer.
     */
    class MileagePhotoTutorialFragment : androidx.fragment.app.Fragment() {
        companion object {
            private const val ARGUMENT_SUBTITLE = "MileagePhotoTutorialFragment.SUBTITLE"

            fun create(subtitleResId: Int) = MileagePhotoTutorialFragment().apply {
                // The subtitle goes in the arguments, so it comes back when the system recreates
                // the page with its empty constructor.
                arguments = Bundle().apply { putInt(ARGUMENT_SUBTITLE, subtitleResId) }
            }
        }

        override fun onCreateView(
            inflater: android.view.LayoutInflater,
            container: android.view.ViewGroup?,
            savedInstanceState: Bundle?,
        ): View = ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            // Resolved once, when the view is created.
            val subtitle = getString(requireArguments().getInt(ARGUMENT_SUBTITLE))
            setContent {
                CobaltTheme {
                    Header(title = subtitle, illustrationResId = R.drawable.il_cobalt_mileage)
                }
            }
        }
    }
}
