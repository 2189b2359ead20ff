/*
 * Check-out completion screen built with Compose. The base class's agreementUploadWatcher stream
 * feeds the status screen. The Next action opens the rental page for rentalId and finishes the
 * current activity. getWorkTag gives the base class this rental's checkout work tag from
 * AgreementWorker.
 */
package com.syvafen.android.presentation.rental.agreement.checkout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.syvafen.android.presentation.rental.agreement.AgreementUploadWatcher
import com.syvafen.android.presentation.rental.agreement.common.AbstractCompletedAgreementFragment
import com.syvafen.android.presentation.rental.agreement.completed.CompletedCheckoutStatusScreen
import com.syvafen.android.presentation.rental.show.RentalShowActivity
import com.syvafen.android.system.worker.rental.AgreementWorker
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.presentation.theme.CobaltTheme

/**
 * Last check-out screen: the checkout is complete and being uploaded ([AgreementWorker], scheduled
 * by the base class); its status shows until the upload succeeds, then the rental page opens.
 */
class CompletedCheckoutFragment : AbstractCompletedAgreementFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logI("completed_checkout")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view as ComposeView).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val uploadUiState = agreementUploadWatcher.watch()
                    .collectAsStateWithLifecycle(AgreementUploadWatcher.UploadUiState(true, 0f)).value
                // Remembered per fragment so the click lambda keeps the same identity across
                // recompositions.
                val onNextClick = remember(this@CompletedCheckoutFragment) {
                    {
                        startActivity(RentalShowActivity.create(requireContext(), rentalId))
                        // Finishing the agreement activity means Back from the rental page does
                        // not return to this screen.
                        requireActivity().finish()
                    }
                }
                CobaltTheme {
                    CompletedCheckoutStatusScreen(
                        uploadUiState = uploadUiState,
                        onNextClick = onNextClick,
                    )
                }
            }
        }
    }

    override fun getWorkTag(rentalId: Long): String = AgreementWorker.getCheckoutWorkTag(rentalId)

    override fun trackAnalyticsStepEvent(rentalId: Long) {
        AnalyticsUtils.sendViewWidthObjectIdAgreementType("/agreement/checkout/confirmation", rentalId, agreementType)
    }
}
