/*
 * Obtains a car token for one rental in a background job: it asks the server to create the token,
 * polls until processing ends, then saves the token locally. schedule queues one unique request
 * per rental, and the rental id is the only input that doWork needs. doWork turns the outcome into
 * success, retry or failure. The per-rental string from getWorkTag is used as both the unique work
 * name and the tag, so workInfosAsFlow can watch the same job that schedule queued.
 */
package com.syvafen.android.system.worker.rental

import android.content.Context
import androidx.lifecycle.asFlow
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.syvafen.android.data.model.rental.agreement.AgreementType
import com.syvafen.android.data.model.rental.bluetooth.CarToken
import com.syvafen.android.data.repository.RentalAgreementRepository
import com.syvafen.android.domain.common.NotificationController
import com.syvafen.android.exception.ServerException
import com.raltatia.timber.Timber
import com.zalnorex.voiturelib.R
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow

class CarTokenDownloadWorker(
    private val context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // A missing or negative id makes takeIf return null, and !! then throws before the try
        // block, so onError's retry rules never see this case.
        val rentalId = inputData.getLong(KEY_INPUT_RENTAL_ID, -1L)
            .takeIf { it >= 0L }!!

        Timber.i("Downloading car token for $rentalId")

        // Any throwable from downloading or saving reaches onError, which decides whether to
        // retry.
        return try {
            val carToken = downloadCarToken(rentalId)
            onSuccess(rentalId, carToken)
        } catch (throwable: Throwable) {
            onError(rentalId, throwable)
        }
    }

    /**
     * WorkManager asks for this when the expedited request runs as a foreground job on older
     * Android versions. It shows a "please wait" notification on the background channel.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        val notificationController = NotificationController(context)
        val (notification, notificationId) = notificationController.createNotification(
            title = null,
            body = context.getString(R.string.shared_please_wait),
            channel = NotificationController.Channel.BACKGROUND
        )
        return ForegroundInfo(notificationId, notification)
    }

    private suspend fun downloadCarToken(rentalId: Long): CarToken {
        Timber.v("downloadCarToken $rentalId")
        val rentalAgreementRepository = RentalAgreementRepository(context)

        var carToken: CarToken = rentalAgreementRepository.postCarToken(
            rentalId = rentalId,
            type = AgreementType.OPEN
        )
        Timber.v("> $carToken")

        // Poll until the server has finished processing the token
        var runAttemptCount = 0
        // A null status counts as still pending. The loop has no attempt limit and ends only when
        // some other status arrives.
        while (carToken.status == null || carToken.status == "processing") {
            // Poll indexes 0 to 4 wait 1 s each, and every later poll waits 5 s.
            delay(getDelayDuration(runAttemptCount++))
            carToken = rentalAgreementRepository.getCarToken(
                rentalId = rentalId,
                type = AgreementType.OPEN,
                tokenId = carToken.tokenId
            )
            Timber.v("> $carToken")
        }

        // A failed status throws ServerException, which onError treats as final and never retries.
        if (carToken.status == "failed") {
            throw ServerException("CarToken processing failure for rental $rentalId")
        }

        return carToken
    }

    private fun onSuccess(rentalId: Long, carToken: CarToken): Result {
        Timber.v("onCarTokenSuccess #$rentalId: $carToken")
        RentalAgreementRepository(context).saveCarToken(context, rentalId, carToken)
        return Result.success()
    }

    private fun onError(rentalId: Long, error: Throwable): Result {
        // This is WorkManager's count of earlier runs of this request, starting at 0, and it is
        // separate from the polling counter.
        val runAttemptCount = runAttemptCount
        Timber.e(error, "onCarTokenError #$rentalId: $error (runAttemptCount=$runAttemptCount)")
        return when {
            // Runs with counts 0 to 4 may retry, so at most six runs happen. Waits between runs
            // follow the 30 s exponential backoff set in schedule.
            runAttemptCount < 5 && error !is ServerException -> Result.retry()
            else -> Result.failure()
        }
    }

    private fun getDelayDuration(runAttemptCount: Int): Long = when {
        runAttemptCount < 5 -> 1.seconds.inWholeMilliseconds
        else -> 5.seconds.inWholeMilliseconds
    }

    companion object {
        private const val KEY_INPUT_RENTAL_ID = "CarTokenWorker.RENTAL_ID"

        fun schedule(context: Context, rentalId: Long): OneTimeWorkRequest {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val tag = getWorkTag(rentalId)

            val request = OneTimeWorkRequestBuilder<CarTokenDownloadWorker>()
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setInputData(
                    workDataOf(
                        KEY_INPUT_RENTAL_ID to rentalId
                    )
                )
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    30L,
                    TimeUnit.SECONDS
                )
                .setConstraints(constraints)
                .addTag(tag)
                .build()

            // pruneWork clears finished work records. KEEP then leaves any pending or running job
            // with this name in place. In that case the returned request is not the one that
            // actually runs.
            WorkManager.getInstance(context).apply {
                pruneWork()
                enqueueUniqueWork(
                    tag,
                    ExistingWorkPolicy.KEEP,
                    request
                )
            }

            return request
        }

        /**
         * Emits the full list again whenever any work with this rental's tag changes. The list can
         * hold more than one entry if older records still carry the tag.
         */
        fun workInfosAsFlow(context: Context, rentalId: Long): Flow<List<WorkInfo>> {
            val workQuery = WorkQuery.Builder
                .fromTags(listOf(getWorkTag(rentalId)))
                .build()

            return WorkManager
                .getInstance(context)
                .getWorkInfosLiveData(workQuery)
                .asFlow()
        }

        private fun getWorkTag(rentalId: Long): String = "CarTokenDownloadWorker-$rentalId"
    }
}
