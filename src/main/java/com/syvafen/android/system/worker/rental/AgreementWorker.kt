/*
 * Uploads a rental agreement's check-in and check-out in the background through WorkManager, and
 * lets callers schedule that work and read its state. doWork loads the agreement for the rental id
 * in its input data, then posts the check-in and after it the check-out, each only when it exists,
 * is unsent and passes validation. Each post runs a chain of photo upload controllers, reports
 * their progress and sends the result with a saved user token, retrying once without it after a
 * 401. Success stamps sentAt and saves the agreement. Failures go through a per-rental counter
 * that chooses retry or failure.
 */
package com.syvafen.android.system.worker.rental

import android.content.Context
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
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.data.model.rental.agreement.AgreementType
import com.syvafen.android.data.repository.RentalAgreementRepository
import com.syvafen.android.domain.agreement.AgreementPostFailureManager
import com.syvafen.android.domain.common.NotificationController
import com.syvafen.android.domain.rental.agreement.AbstractPhotoUploadController
import com.syvafen.android.domain.rental.agreement.AgreementLogger
import com.syvafen.android.domain.rental.agreement.AgreementPostTokenManager
import com.syvafen.android.domain.rental.agreement.ChargingProblemPhotoUploadController
import com.syvafen.android.domain.rental.agreement.DamagesCheckoutPhotoUploadController
import com.syvafen.android.domain.rental.agreement.ExteriorInspectionCheckinPhotoUploadController
import com.syvafen.android.domain.rental.agreement.ExteriorInspectionCheckoutPhotoUploadController
import com.syvafen.android.domain.rental.agreement.FuelCheckinPhotoUploadController
import com.syvafen.android.domain.rental.agreement.FuelCheckoutPhotoUploadController
import com.syvafen.android.domain.rental.agreement.InteriorCleanlinessCheckinPhotoUploadController
import com.syvafen.android.domain.rental.agreement.InteriorDamagesBackInspectionCheckinPhotoUploadController
import com.syvafen.android.domain.rental.agreement.InteriorDamagesBackOverviewInspectionCheckinPhotoUploadController
import com.syvafen.android.domain.rental.agreement.InteriorDamagesBackOverviewInspectionCheckoutPhotoUploadController
import com.syvafen.android.domain.rental.agreement.InteriorDamagesFrontInspectionCheckinPhotoUploadController
import com.syvafen.android.domain.rental.agreement.InteriorDamagesFrontOverviewInspectionCheckinPhotoUploadController
import com.syvafen.android.domain.rental.agreement.InteriorDamagesFrontOverviewInspectionCheckoutPhotoUploadController
import com.syvafen.android.domain.rental.agreement.MileageCheckinPhotoUploadController
import com.syvafen.android.domain.rental.agreement.MileageCheckoutPhotoUploadController
import com.syvafen.android.system.worker.rental.data.AgreementWorkerData.Marshaller
import com.syvafen.android.system.worker.rental.data.AgreementWorkerData.Unmarshaller
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.timber.Timber
import retrofit2.HttpException
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * One instance serves one run attempt. Its fields are filled at the start of doWork and read later
 * by the logging and analytics helpers.
 */
class AgreementWorker(private val context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    private val rentalRepository = RentalAgreementRepository(context)
    private val logger: AgreementLogger = AgreementLogger(this@AgreementWorker)

    /**
     * -1 marks a missing id. doWork rejects it before anything is loaded or posted.
     */
    private var rentalId: Long = -1
    private var uploadSource: String = "unknown"
    /**
     * Stays null until the agreement loads, so the analytics helpers send null only if called
     * before that point.
     */
    private var agreementType: AgreementType? = null

    /**
     * UI-facing view of a run, built only by getWorkerState from a WorkInfo.
     */
    sealed class State {
        object Idle : State()

        /**
         * progress is nullable because it is read back from progress Data that may not hold a
         * value yet.
         */
        data class Upload(val progress: Int?, val total: Int) : State()

        data class Error(val errorCode: Int?) : State()

        object Success : State()
    }

    /**
     * The source string is stored in the input data and then sent as upload_trigger in every
     * analytics event.
     */
    enum class UploadSource(val source: String) {
        CompletedFlow("flow_complete"),
        SilentPush("silent_push"),
        AppUpgrade("app_upgrade"),
        AutoSendDelayed("auto_send_delay"),
        RentalShowRetry("rental_show_retry")
    }

    /**
     * Returns failure without retry when the input or the stored agreement is missing. Otherwise
     * it posts the check-in first and then the check-out in the same run. A failure in the
     * check-in returns early, so the check-out is not attempted in that run.
     */
    override suspend fun doWork(): Result {
        rentalId = inputData.getLong(RENTAL_ID, -1)
        uploadSource = inputData.getString(UPLOAD_SOURCE) ?: "unknown"
        logger.i("startWork source:$uploadSource attempt:#$runAttemptCount ", rentalId)

        if (rentalId == -1L) {
            logger.e("Missing rentalId in Worker params", rentalId)
            return Result.failure()
        }

        // The `run` block returns from doWork itself, so a null agreement ends the work as failed,
        // with no retry.
        val agreement = rentalRepository.loadAgreement(context, rentalId) ?: kotlin.run {
            logger.e("Agreement is null", rentalId)
            return Result.failure()
        }

        agreementType = agreement.rental.agreementType

        try {
            logger.i("Post Agreement", agreement)

            // After a check-in succeeds, its sentAt is saved. So when a later check-out failure
            // causes a retry, hasCheckinToPost skips the check-in and it is not posted twice.
            if (hasCheckinToPost(agreement)) {
                try {
                    try {
                        postCheckin(agreement, withSavedUserToken = true)
                    } catch (e: HttpException) {
                        logger.w(e, "Post failed with saved token", rentalId)

                        // Retry without the saved token when it was rejected
                        if (e.code() == 401) {
                            // The repeat call runs the whole photo upload chain again before it
                            // sends.
                            postCheckin(agreement, withSavedUserToken = false)
                        } else {
                            throw e
                        }
                    }
                } catch (e: Exception) {
                    // Sends the failure event, then lets onPostFail choose retry or failure.
                    sendUploadFailureAnalytics(e.localizedMessage)
                    return onPostFail(agreement, e)
                }
            }

            if (hasCheckoutToPost(agreement)) {
                try {
                    try {
                        postCheckout(agreement, withSavedUserToken = true)
                    } catch (e: HttpException) {
                        logger.w(e, "Post failed with saved token", rentalId)

                        // Retry without the saved token when it was rejected
                        if (e.code() == 401) {
                            postCheckout(agreement, withSavedUserToken = false)
                        } else {
                            throw e
                        }
                    }
                } catch (e: Exception) {
                    // false selects the check-out event names.
                    sendUploadFailureAnalytics(e.localizedMessage, false)
                    return onPostFail(agreement, e)
                }
            }

            return Result.success()
        } catch (e: Exception) {
            // Catches anything thrown outside the two guarded posts, such as from the validity
            // checks or logging, and passes it through the same retry or failure decision.
            return onPostFail(agreement, e)
        }
    }

    /**
     * WorkManager asks for this when the request runs as expedited work in a foreground service.
     * The second element of the returned pair becomes the notification id and the first becomes
     * the notification.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo =
        NotificationController(context).createNotification(
            null,
            context.getString(R.string.shared_please_wait),
            NotificationController.Channel.BACKGROUND
        ).let { ForegroundInfo(it.second, it.first) }

    /**
     * A check-in is postable only if it exists, has no sentAt and its steps are valid for posting.
     * An invalid check-in also sends a rejected analytics event.
     */
    private fun hasCheckinToPost(agreement: Agreement): Boolean {
        val checkin = agreement.checkin
        if (checkin == null) {
            logger.i("No checkin to post", rentalId)
            return false
        }

        if (checkin.sentAt != null) {
            logger.onCheckinAlreadySent(agreement)
            return false
        }

        if (!checkin.steps.isValidForPosting) {
            sendUploadInvalidAnalytics()
            logger.onCheckinInvalid(agreement)
            return false
        }

        // Good to go
        return true
    }

    /**
     * Same three checks as hasCheckinToPost, applied to the check-out, with check-out analytics.
     */
    private fun hasCheckoutToPost(agreement: Agreement): Boolean {
        val checkout = agreement.checkout
        if (checkout == null) {
            logger.i("No checkout to post", rentalId)
            return false
        }

        if (checkout.sentAt != null) {
            logger.onCheckoutAlreadySent(agreement)
            return false
        }

        if (!checkout.steps.isValidForPosting()) {
            sendUploadInvalidAnalytics(false)
            logger.onCheckoutInvalid(agreement)
            return false
        }

        // Good to go
        return true
    }

    /**
     * Throws HttpException when the response is unsuccessful, so doWork can inspect the code. It
     * returns true only after the success bookkeeping has saved the agreement.
     */
    private suspend fun postCheckin(agreement: Agreement, withSavedUserToken: Boolean): Boolean {
        logger.i(
            "Post Checkin source:$uploadSource " +
                    "withSavedUserToken:${withSavedUserToken} " +
                    "attempt:#${runAttemptCount}",
            agreement
        )

        // runAttemptCount is 0 only on the first run of this request, so the start event is sent
        // once and not on every retry. This holds even though postCheckin can be called twice in
        // one run.
        if (runAttemptCount == 0) {
            sendUploadStartAnalytics()
        }

        // Shared by every controller in the chain. Progress is published as worker progress Data,
        // which getWorkerState reads back through Unmarshaller.
        val uploadListener = object : AbstractPhotoUploadController.UploadListener {
            override fun onUploadProgress(progressCurrent: Int, progressTotal: Int) {
                super.onUploadProgress(progressCurrent, progressTotal)
                setProgressAsync(Marshaller.progressToData(progressCurrent, progressTotal))
            }

            // Rethrows the upload error so that it propagates out of the controller that reported
            // it.
            override fun onUploadError(throwable: Throwable) {
                super.onUploadError(throwable)
                throw throwable
            }
        }

        // Each controller uploads its own photos and returns an agreement that is passed to the
        // next one. The final result, not the loaded agreement, is what gets posted and saved.
        val agreementToPost = ExteriorInspectionCheckinPhotoUploadController(context)
            .apply { setUploadListener(uploadListener) }
            .upload(agreement)
            .let { FuelCheckinPhotoUploadController(context).apply { setUploadListener(uploadListener) }.upload(it) }
            .let { MileageCheckinPhotoUploadController(context).apply { setUploadListener(uploadListener) }.upload(it) }
            .let { InteriorCleanlinessCheckinPhotoUploadController(context).apply { setUploadListener(uploadListener) }.upload(it) }
            .let {
                InteriorDamagesFrontInspectionCheckinPhotoUploadController(context).apply {
                    setUploadListener(uploadListener)
                }.upload(it)
            }
            .let {
                InteriorDamagesFrontOverviewInspectionCheckinPhotoUploadController(context).apply {
                    setUploadListener(uploadListener)
                }.upload(it)
            }
            .let {
                InteriorDamagesBackInspectionCheckinPhotoUploadController(context).apply {
                    setUploadListener(uploadListener)
                }.upload(it)
            }
            .let {
                InteriorDamagesBackOverviewInspectionCheckinPhotoUploadController(context).apply {
                    setUploadListener(uploadListener)
                }.upload(it)
            }

        val tokenManager = AgreementPostTokenManager(context)
        // With withSavedUserToken false, the token is null. This is the path doWork takes after a
        // 401.
        val userToken: String? = when (withSavedUserToken) {
            true -> tokenManager.getUserToken(agreementToPost.rentalId)
            else -> null
        }

        val response = rentalRepository.postCheckin(
            agreement = agreementToPost,
            token = userToken
        )

        if (response.isSuccessful) {
            onCheckinPostSuccess(agreementToPost)
            return true
        } else {
            throw HttpException(response)
        }
    }

    /**
     * The check-in path keeps the saved user token and hides the rental's notification. The
     * failure count is reset so that later failures start counting from zero.
     */
    private fun onCheckinPostSuccess(agreement: Agreement): Agreement {
        logger.onPostSuccess(agreement)
        AgreementPostFailureManager.clearFailureCount(context, rentalId)
        NotificationController(context).hideNotification(NotificationController.Group.RENTAL, agreement.rentalId)
        sendUploadSuccessfulAnalytics()
        return saveCheckinSentDate(agreement)
    }

    private fun saveCheckinSentDate(agreement: Agreement): Agreement {
        // `!!` relies on hasCheckinToPost having confirmed that the check-in exists. The agreement
        // from the upload chain is assumed to keep it.
        agreement.checkin!!.sentAt = Date()
        saveAgreementAndStop(agreement)
        return agreement
    }

    /**
     * Mirrors postCheckin with the check-out controllers and repository call, and throws
     * HttpException when the response is unsuccessful.
     */
    private suspend fun postCheckout(agreement: Agreement, withSavedUserToken: Boolean): Boolean {
        logger.i(
            "Post Checkout source:$uploadSource " +
                    "withSavedUserToken:${withSavedUserToken} " +
                    "attempt:#${runAttemptCount}",
            agreement
        )

        if (runAttemptCount == 0) {
            sendUploadStartAnalytics(false)
        }

        val uploadListener = object : AbstractPhotoUploadController.UploadListener {
            override fun onUploadProgress(progressCurrent: Int, progressTotal: Int) {
                super.onUploadProgress(progressCurrent, progressTotal)
                setProgressAsync(Marshaller.progressToData(progressCurrent, progressTotal))
            }

            override fun onUploadError(throwable: Throwable) {
                super.onUploadError(throwable)
                throw throwable
            }
        }

        // The order of the chain differs from check-in: fuel comes first, and damages comes last.
        // Each controller receives the previous controller's returned agreement.
        val agreementToPost = FuelCheckoutPhotoUploadController(context)
            .apply { setUploadListener(uploadListener) }
            .upload(agreement)
            .let { ExteriorInspectionCheckoutPhotoUploadController(context).apply { setUploadListener(uploadListener) }.upload(it) }
            .let { ChargingProblemPhotoUploadController(context).apply { setUploadListener(uploadListener) }.upload(it) }
            .let { MileageCheckoutPhotoUploadController(context).apply { setUploadListener(uploadListener) }.upload(it) }
            .let {
                InteriorDamagesFrontOverviewInspectionCheckoutPhotoUploadController(context).apply {
                    setUploadListener(uploadListener)
                }.upload(it)
            }
            .let {
                InteriorDamagesBackOverviewInspectionCheckoutPhotoUploadController(context).apply {
                    setUploadListener(uploadListener)
                }.upload(it)
            }
            .let { DamagesCheckoutPhotoUploadController(context).apply { setUploadListener(uploadListener) }.upload(it) }

        val tokenManager = AgreementPostTokenManager(context)
        val userToken: String? = when (withSavedUserToken) {
            true -> tokenManager.getUserToken(agreementToPost.rentalId)
            else -> null
        }

        val response = rentalRepository.postCheckout(
            agreement = agreementToPost,
            token = userToken
        )

        if (response.isSuccessful) {
            onCheckoutPostSuccess(agreementToPost)
            return false
        } else {
            throw HttpException(response)
        }
    }

    private fun onCheckoutPostSuccess(agreement: Agreement): Agreement {
        logger.onPostSuccess(agreement)
        AgreementPostFailureManager.clearFailureCount(context, agreement.rentalId)
        // The saved user token is removed only after a successful check-out.
        AgreementPostTokenManager(context).removeUserToken(agreement.rentalId)
        sendUploadSuccessfulAnalytics(false)
        return saveCheckoutSentDate(agreement)
    }

    private fun saveCheckoutSentDate(agreement: Agreement): Agreement {
        // As with the check-in, the upload chain is assumed to have kept the check-out that
        // hasCheckoutToPost confirmed.
        agreement.checkout!!.sentAt = Date()
        saveAgreementAndStop(agreement)
        return agreement
    }

    /**
     * Persists the agreement through the repository, so a later run sees the new sentAt.
     */
    private fun saveAgreementAndStop(agreement: Agreement) {
        rentalRepository.saveAgreement(context, agreement)
    }

    /**
     * The failure manager's per-rental counter decides the outcome. On failure the count is
     * cleared and the exception is marshalled into output Data, which getWorkerState turns into
     * State.Error.
     */
    private fun onPostFail(agreement: Agreement, exception: Throwable): Result {
        logger.onPostFail(agreement, exception)

        // true leads to Result.retry(), which WorkManager reschedules with the request's
        // exponential backoff.
        return if (AgreementPostFailureManager.incrementFailureCount(context, agreement.rentalId)) {
            Result.retry()
        } else {
            AgreementPostFailureManager.clearFailureCount(context, agreement.rentalId)
            Result.failure(Marshaller.failureToData(exception))
        }
    }

    /**
     * A null failure reason, for example from an exception without a message, is reported as
     * other_failure.
     */
    private fun sendUploadFailureAnalytics(failureReason: String?, isCheckin: Boolean = true) {
        AnalyticsUtils.sendViewWidthObjectIdAgreementTypeAndValues(
            name = when (isCheckin) {
                true -> "/agreement/checkin/upload/failed"
                else -> "/agreement/checkout/upload/failed"
            },
            objId = rentalId,
            agreementType = agreementType,
            values = mapOf(
                "rentral_id" to rentalId,
                "upload_trigger" to uploadSource,
                "attempt_count" to runAttemptCount,
                "failure_reason" to (failureReason ?: "other_failure")
            )
        )
    }

    /**
     * Includes the attempt count, so successes after retries can be told apart from first-run
     * ones.
     */
    private fun sendUploadSuccessfulAnalytics(isCheckin: Boolean = true) {
        AnalyticsUtils.sendViewWidthObjectIdAgreementTypeAndValues(
            name = when (isCheckin) {
                true -> "/agreement/checkin/upload/successful"
                else -> "/agreement/checkout/upload/successful"
            },
            objId = rentalId,
            agreementType = agreementType,
            values = mapOf(
                "rentral_id" to rentalId,
                "attempt_count" to runAttemptCount,
                "upload_trigger" to uploadSource
            )
        )
    }

    /**
     * Reads rentalId, uploadSource and agreementType from the fields that doWork set.
     */
    private fun sendUploadStartAnalytics(isCheckin: Boolean = true) {
        AnalyticsUtils.sendViewWidthObjectIdAgreementTypeAndValues(
            name = when (isCheckin) {
                true -> "/agreement/checkin/upload"
                else -> "/agreement/checkout/upload"
            },
            objId = rentalId,
            agreementType = agreementType,
            values = mapOf(
                "rentral_id" to rentalId,
                "upload_trigger" to uploadSource
            )
        )
    }

    private fun sendUploadInvalidAnalytics(isCheckin: Boolean = true) {
        AnalyticsUtils.sendViewWidthObjectIdAgreementTypeAndValues(
            name = when (isCheckin) {
                true -> "/agreement/checkin/upload/rejected"
                else -> "/agreement/checkout/upload/rejected"
            },
            objId = rentalId,
            agreementType = agreementType,
            values = mapOf(
                "rentral_id" to rentalId,
                "upload_trigger" to uploadSource
            )
        )
    }

    companion object {
        private const val RENTAL_ID = "AgreementWorker.RENTAL_ID"
        private const val UPLOAD_SOURCE = "AgreementWorker.UPLOAD_SOURCE"

        /**
         * A retry waiting in backoff comes back as ENQUEUED with runAttemptCount above 0. The
         * first check reports that case as an error before the plain state mapping. A fresh
         * request, ENQUEUED with 0 attempts, falls through to Idle.
         */
        fun getWorkerState(workInfo: WorkInfo): State {
            Timber.v("WorkInfoStates $workInfo state=[${workInfo.state}] runAttemptCount=[${workInfo.runAttemptCount}] outputData=[${workInfo.outputData}]")
            if (workInfo.runAttemptCount > 0 && workInfo.state == WorkInfo.State.ENQUEUED) {
                Timber.w("In a retry mode, returning error")
                return State.Error(Unmarshaller.failureErrorFromData(workInfo.outputData))
            }
            return when (workInfo.state) {
                WorkInfo.State.SUCCEEDED -> {
                    State.Success
                }
                WorkInfo.State.FAILED -> {
                    State.Error(Unmarshaller.failureErrorFromData(workInfo.outputData))
                }
                // Progress and total are read from workInfo.progress, the Data the upload listener
                // published.
                WorkInfo.State.RUNNING -> {
                    State.Upload(
                        progress = Unmarshaller.uploadProgressFromData(workInfo.progress),
                        total = Unmarshaller.uploadTotalFromData(workInfo.progress)
                    )
                }
                else -> {
                    // State.ENQUEUED | State.CANCELLED | State.BLOCKED
                    Timber.w("Unknown WorkInfo State: $workInfo runAttemptCount=${workInfo.runAttemptCount}")
                    State.Idle
                }
            }
        }

        /**
         * The check-in and check-out tags are built per rental id, for example
         * AgreementWorker-Checkin-42 for rental 42.
         */
        fun getCheckinWorkTag(rentalId: Long) = "AgreementWorker-Checkin-$rentalId"
        fun getCheckoutWorkTag(rentalId: Long) = "AgreementWorker-Checkout-$rentalId"

        /**
         * Enqueues plain, non-unique work without a tag, so repeated calls for the same rental can
         * run side by side. The caller gets the request back to track it by id.
         */
        fun scheduleAndForget(context: Context, rentalId: Long, source: UploadSource): OneTimeWorkRequest {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val uploadWorkRequest =
                OneTimeWorkRequestBuilder<AgreementWorker>()
                    .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                    .setInputData(buildWorkParams(rentalId, source))
                    .setBackoffCriteria(
                        BackoffPolicy.EXPONENTIAL,
                        30,
                        TimeUnit.SECONDS
                    )
                    .setConstraints(constraints)
                    .build()

            WorkManager.getInstance(context).enqueue(uploadWorkRequest)

            return uploadWorkRequest
        }

        /**
         * Convenience overload that resolves the WorkManager instance from the context.
         */
        fun schedule(context: Context, rentalId: Long, workTag: String, source: UploadSource, delay: Long = 0): OneTimeWorkRequest {
            val workManager = WorkManager.getInstance(context)
            return schedule(
                workManager = workManager,
                rentalId = rentalId,
                workTag = workTag,
                source = source,
                delay = delay
            )
        }

        /**
         * Requires a connection and delays the start by delay seconds (0 by default). The work tag
         * serves as both the tag and the unique work name.
         */
        fun schedule(workManager: WorkManager, rentalId: Long, workTag: String, source: UploadSource, delay: Long = 0): OneTimeWorkRequest {
            Timber.d("scheduling new work for $rentalId")
            val constraints = Constraints.Builder()

            constraints.setRequiredNetworkType(NetworkType.CONNECTED)

            val workRequest = OneTimeWorkRequestBuilder<AgreementWorker>()
                .setInputData(buildWorkParams(rentalId, source))
                .setInitialDelay(delay, TimeUnit.SECONDS)
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    30,
                    TimeUnit.SECONDS
                )
                .setConstraints(constraints.build())
                .addTag(workTag)
                .build()

            // Removes finished work records before the new request is enqueued.
            workManager.pruneWork()
            // REPLACE cancels any pending or running work under the same name. So for one tag,
            // only the latest request survives.
            workManager.enqueueUniqueWork(workTag, ExistingWorkPolicy.REPLACE, workRequest)

            return workRequest
        }

        /**
         * Packs the rental id and the source string under the keys that doWork reads back.
         */
        private fun buildWorkParams(
            rentalId: Long,
            source: UploadSource
        ) = workDataOf(
            RENTAL_ID to rentalId,
            UPLOAD_SOURCE to source.source
        )
    }
}
