/*
 * Base for the completed-agreement screen, which schedules the agreement upload once and then
 * follows its progress. On first creation it schedules AgreementWorker for the rental under a tag
 * supplied by the subclass. On every creation it builds an AgreementUploadWatcher tied to the
 * fragment's lifecycle scope. Binding hides the button bar, flattens the toolbar and sets the
 * status bar colour.
 */
package com.syvafen.android.presentation.rental.agreement.common

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.work.WorkManager
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.presentation.rental.agreement.AgreementUploadWatcher
import com.syvafen.android.system.worker.rental.AgreementWorker
import com.syvafen.android.utils.NetworkUtils

/**
 * Displays a completed agreement and schedules its upload.
 */
abstract class AbstractCompletedAgreementFragment : AbstractAgreementFragment() {

    protected lateinit var agreementUploadWatcher: AgreementUploadWatcher

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Work scheduling runs only on first creation, not when state is restored; the watcher is
        // created each time.
        val context = requireContext()
        if (savedInstanceState == null) {
            val workerTag = getWorkTag(rentalId)
            AgreementWorker.schedule(context, rentalId, workerTag, AgreementWorker.UploadSource.CompletedFlow)
        }
        // The watcher's starting state depends on connectivity at creation: Upload(0, 100) when
        // the internet is reachable, otherwise Error(0).
        agreementUploadWatcher = AgreementUploadWatcher(
            rentalId,
            WorkManager.getInstance(context),
            lifecycleScope,
            if (NetworkUtils.isInternetAvailable(requireContext())) {
                AgreementWorker.State.Upload(0, 100)
            } else {
                AgreementWorker.State.Error(0)
            }
        )
    }

    override fun bindAgreement(agreement: Agreement) {
        requireCallback().apply {
            setButtonBarVisible(false)
            flattenToolbar()
            setStatusBarColor(R.color.background_driver)
        }
    }

    /**
     * Gives the tag used to schedule the upload work for the given rental.
     */
    abstract fun getWorkTag(rentalId: Long): String
}
