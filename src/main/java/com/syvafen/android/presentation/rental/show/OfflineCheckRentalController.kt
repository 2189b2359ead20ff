package com.syvafen.android.presentation.rental.show

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.WorkInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import com.syvafen.android.data.repository.RentalAgreementRepository
import com.syvafen.android.system.worker.rental.CarTokenDownloadWorker
import com.raltatia.timber.Timber

/**
 * Checks that a connected car's rental can be handled offline: its car key (the car token) must be
 * on the device before the check-in or check-out starts, as the car may be out of network range.
 * A missing key is downloaded by CarTokenDownloadWorker; the listener follows the download.
 */
class OfflineCheckRentalController(
    private val context: Context,
    private val scope: CoroutineScope,
    private val rentalAgreementRepository: RentalAgreementRepository = RentalAgreementRepository(context),
) {

    interface Listener {
        /** A check started. */
        fun onWorking()

        /** The car key is on the device: the rental can go on offline. */
        fun onSuccess()

        /** The car key is being downloaded (or waits for the network). */
        fun onRentalOfflineNotReady(isNetworkAvailable: Boolean)

        /** The car key could not be downloaded. */
        fun onRentalCarTokenError()
    }

    private var listener: Listener? = null
    private var job: Job? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Checks the rental's car key and runs onReady once it is on the device (at once when it is
     * already there).
     */
    fun check(rentalId: Long, onReady: () -> Unit) {
        Timber.i("check $rentalId")
        listener?.onWorking()
        if (rentalAgreementRepository.getCarToken(context, rentalId) != null) {
            listener?.onSuccess()
            onReady()
            return
        }

        CarTokenDownloadWorker.schedule(context, rentalId)
        job?.cancel()
        job = scope.launch {
            CarTokenDownloadWorker.workInfosAsFlow(context, rentalId).collect { workInfos ->
                val state = workInfos.lastOrNull()?.state ?: return@collect
                Timber.v("car token download $state")
                when (state) {
                    WorkInfo.State.SUCCEEDED -> {
                        listener?.onSuccess()
                        job?.cancel()
                        onReady()
                    }
                    WorkInfo.State.FAILED, WorkInfo.State.CANCELLED -> {
                        listener?.onRentalCarTokenError()
                        job?.cancel()
                    }
                    else -> listener?.onRentalOfflineNotReady(isNetworkAvailable())
                }
            }
        }
    }

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
