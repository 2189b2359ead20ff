/*
 * Sends locally stored Captur events to the Captur API in batches from a background WorkManager
 * job. schedule enqueues one unique request named "Captur" that waits 15 s and needs a network
 * connection. doWork repeatedly takes the next batch from the repository, posts it with the metas,
 * the anonymous id and the current time, then deletes it, until a batch comes back empty. Errors
 * other than cancellation go to Crashlytics and the work is retried.
 */
package com.raltatia.captur

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.raltatia.captur.data.model.CapturPayload
import com.raltatia.captur.domain.Captur
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Date
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

class CapturWorker(private val context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // Reconstitute Captur instance
        val captur = Captur.getInstance(context)
        // This throw is outside the try below, so a missing id is not caught or retried there.
        val anonymousId = captur.anonymousId ?: throw IllegalStateException("Missing anonymous id.")
        val metas = captur.metas
        val repository = captur.repository

        // Attempting to send events to the Captur API
        return try {
            var batchEvents = repository.getNextBatchEvents()
            while (batchEvents.isNotEmpty()) {
                val capturPayload = CapturPayload(batchEvents, metas, anonymousId, Date())
                repository.post(capturPayload)
                // Events are deleted only after post returns, so a failed post leaves the batch
                // stored for the next attempt.
                repository.deleteAll(batchEvents)
                batchEvents = repository.getNextBatchEvents()
            }
            Result.success()
        } catch (throwable: Throwable) {
            if (throwable !is CancellationException) {
                FirebaseCrashlytics.getInstance().recordException(throwable)
            }
            // Let WorkManager retry for 10 times
            if (runAttemptCount > 10) Result.failure() else Result.retry()
        }
    }

    companion object {
        fun schedule(context: Context) {
            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

            val worker = OneTimeWorkRequestBuilder<CapturWorker>()
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS) // At least 10s between retries
                    .setInitialDelay(15, TimeUnit.SECONDS)
                    .setConstraints(constraints)
                    .build()

            // With KEEP, calling schedule while a "Captur" request is pending or running keeps
            // that request and drops the new one.
            WorkManager.getInstance(context).enqueueUniqueWork("Captur", ExistingWorkPolicy.KEEP, worker)
        }
    }
}
