/*
 * Shows inspection photos for review in Compose inside a parent agreement fragment. The step lists
 * come in through the arguments built by create. onCreate reads them and hands them to the view
 * model, whose uiState drives both the screen and the parent's footer and buttons. Tapping a photo
 * opens a full-screen review activity. If that activity returns OK with a step config, the camera
 * is started for that one step.
 */
package com.syvafen.android.presentation.rental.agreement.common.photo

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.BaseFragment
import com.syvafen.android.presentation.camera.CameraActivity
import com.syvafen.android.presentation.camera.exteriorinspection.InspectionStepConfig
import com.syvafen.android.presentation.rental.agreement.common.AbstractAgreementFragment
import com.syvafen.android.presentation.rental.agreement.common.photo.composable.PhotosReviewScreen
import com.syvafen.android.presentation.rental.agreement.common.photo.composable.PhotosReviewViewModel
import com.raltatia.cobalt.model.IconStyle
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration

class PhotosReviewFragment : BaseFragment() {

    /**
     * Scoped to this fragment, so the step configs set in onCreate survive configuration changes
     * while the fragment lives.
     */
    private val photosReviewViewModel: PhotosReviewViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The typed lookup is only available from API 33 on
        val interiorSteps = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireArguments().getParcelableArrayList(ARG_INTERIOR_STEPS, InspectionStepConfig::class.java)
        } else {
            requireArguments().getParcelableArrayList<InspectionStepConfig>(ARG_INTERIOR_STEPS)
        }
        val exteriorSteps = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireArguments().getParcelableArrayList(ARG_EXTERIOR_STEPS, InspectionStepConfig::class.java)
        } else {
            requireArguments().getParcelableArrayList<InspectionStepConfig>(ARG_EXTERIOR_STEPS)
        }

        // A missing list becomes an empty one, so an interiorSteps left null by create reaches the
        // view model as an empty list.
        photosReviewViewModel.setStepConfigs(
            interiorSteps = interiorSteps ?: arrayListOf(),
            exteriorSteps = exteriorSteps ?: arrayListOf()
        )
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, so the primary button label is set again each time the fragment
        // returns to the foreground.
        requireCallback().setPrimaryButton(R.string.check_next)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {

        setContent {
            // Keyed on Unit, so this runs once when the content enters composition and reads
            // hasError only at that moment. Later changes to uiState do not rerun it.
            LaunchedEffect(Unit) {

                val callback = requireCallback()

                // On error the parent's buttons are disabled and a missing-photos warning appears
                // in the footer. Otherwise the buttons are enabled and any earlier instruction is
                // cleared.
                if (photosReviewViewModel.uiState.hasError) {
                    callback.setButtonsEnabled(false)
                    callback.showFooterInstruction(
                        R.string.agreement_open_exterior_inspection_error_missing_photos,
                        IconConfiguration(
                            iconResId = R.drawable.ic_cobalt_warning_circle,
                            iconStyle = IconStyle.Error,
                        ),
                    )
                } else {
                    callback.setButtonsEnabled(true)
                    callback.hideFooterInstruction()
                }
            }

            // The lambda gets the tapped step and its index, and the full-screen viewer opens at
            // that index.
            PhotosReviewScreen(photosReviewViewModel.uiState) { stepConfig, stepIndex ->
                fullScreenPhotoReviewIntentSenderLauncher.launch(
                    FullScreenPhotoReviewActivity.create(
                        context = requireContext(),
                        stepConfig = stepConfig,
                        currentIndex = stepIndex,
                    )
                )
            }
        }
    }

    /**
     * Initialised as a property, so the launcher is registered during construction, before the
     * fragment starts, as the Activity Result API requires.
     */
    private val fullScreenPhotoReviewIntentSenderLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A null step config means no camera is started. Otherwise the camera gets a list
                // holding only that step.
                FullScreenPhotoReviewActivity.getStepConfig(result.data)?.let { stepConfig ->
                    startActivity(
                        CameraActivity.createExteriorInspectionIntent(
                            context = requireContext(),
                            steps = arrayListOf(stepConfig),
                        )
                    )
                }
            }
        }

    /**
     * Throws if this fragment is not hosted as a child of an AbstractAgreementFragment.
     */
    private fun requireCallback(): AbstractAgreementFragment.Callback = (parentFragment as AbstractAgreementFragment).requireCallback()

    companion object {
        // The keys carry the class name as a prefix so they stay distinct from other entries in
        // the arguments bundle.
        private const val ARG_INTERIOR_STEPS = "PhotosReviewFragment.INTERIOR_STEPS"
        private const val ARG_EXTERIOR_STEPS = "PhotosReviewFragment.EXTERIOR_STEPS"

        fun create(
            interiorSteps: ArrayList<InspectionStepConfig>? = null,
            exteriorSteps: ArrayList<InspectionStepConfig>,
        ) = PhotosReviewFragment().apply {
            // interiorSteps may be null here. onCreate then reads null and falls back to an empty
            // list.
            arguments = bundleOf(
                ARG_EXTERIOR_STEPS to exteriorSteps,
                ARG_INTERIOR_STEPS to interiorSteps,
            )
        }
    }
}
