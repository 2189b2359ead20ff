/*
 * Shows the final check-in screen. An empty ComposeView is created first, then filled once the
 * view exists with a themed status screen that observes upload progress. The next button opens the
 * rental screen and finishes the hosting activity. The work tag and analytics path tie the base
 * class's behaviour to check-in.
 */
package com.syvafen.android.presentation.rental.agreement.checkin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.syvafen.android.presentation.rental.agreement.AgreementUploadWatcher
import com.syvafen.android.presentation.rental.agreement.common.AbstractCompletedAgreementFragment
import com.syvafen.android.presentation.rental.agreement.completed.CompletedCheckinStatusScreen
import com.syvafen.android.presentation.rental.show.RentalShowActivity
import com.syvafen.android.system.worker.rental.AgreementWorker
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.presentation.theme.CobaltTheme

open class CompletedCheckinFragment : AbstractCompletedAgreementFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logI("completed_checkin")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // No content is set here; setContent fills this view later and relies on it being a
        // ComposeView.
        return ComposeView(requireContext())
    }

    /**
     * Casts the fragment's view, so it may only be called while the view exists. The composition
     * is disposed when the view tree's lifecycle is destroyed.
     */
    fun setContent(content: @Composable () -> Unit) {
        (view as ComposeView).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { CobaltTheme { content() } }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setContent {
            // Shows an in-progress state at 0 progress until the watcher first emits, and collects
            // only while the lifecycle is at least started.
            val uploadUiState =
                agreementUploadWatcher.watch().collectAsStateWithLifecycle(AgreementUploadWatcher.UploadUiState(true, 0f)).value
            // Remembered per fragment instance, so recompositions pass the same callback to the
            // screen.
            val onComplete = remember(this@CompletedCheckinFragment) { {
                startActivity(RentalShowActivity.create(requireContext(), rentalId))
                requireActivity().finish()
            } }
            CompletedCheckinStatusScreen(
                uploadUiState = uploadUiState,
                onNextClick = onComplete
            )
        }
    }

    /**
     * Supplies the check-in variant of the worker tag for the given agreement id.
     */
    override fun getWorkTag(agreementId: Long): String {
        return AgreementWorker.getCheckinWorkTag(agreementId)
    }

    override fun trackAnalyticsStepEvent(agreementId: Long) {
        AnalyticsUtils.sendViewWidthObjectIdAgreementType("/agreement/checkin/confirmation", agreementId, agreementType)
    }
}
