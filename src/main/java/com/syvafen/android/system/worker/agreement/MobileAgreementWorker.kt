/*
 * A WorkManager coroutine worker that sends a rental agreement's closed checkin or checkout step
 * to the server. scheduleCheckin and scheduleCheckout pass an explicit type, 0 or 1, through
 * schedule, which enqueues unique work named after the rental id. scheduleAndForget passes only
 * the rental id, so doWork works out the type from the agreement's current state. doWork reads the
 * input, loads the agreement and calls postAgreement, which tries the saved user token first and
 * makes one more attempt without it on a 401. HTTP failures are counted per rental and become
 * retries until AgreementPostFailureManager stops allowing them.
 */
package com.syvafen.android.system.worker.agreement

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.syvafen.android.data.model.agreement.Agreement
import com.syvafen.android.data.model.agreement.AgreementState
import com.syvafen.android.data.repository.AgreementRepository
import com.syvafen.android.database.AgreementTable
import com.syvafen.android.domain.agreement.AgreementPostFailureManager
import com.syvafen.android.domain.agreement.AgreementPostTokenManager
import com.syvafen.android.domain.common.NotificationController
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.timber.Timber
import java.util.concurrent.TimeUnit
import retrofit2.HttpException

class MobileAgreementWorker(
    private val context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    /**
     * Set from the input data at the start of doWork and read by the post helpers; -1 means the
     * value is absent.
     */
    private var rentalId: Long = -1
    private var type: Int = -1
    private val rentalRepository = AgreementRepository(context)

    override suspend fun doWork(): Result {
        // getLong and getInt return the -1 default when the key was never put into the input data.
        rentalId = inputData.getLong(PARAM_RENTAL_ID, -1)
        type = inputData.getInt(PARAM_TYPE, -1)
        Timber.i("startWork $rentalId")
        if (rentalId == -1L) {
            Timber.w("Missing rentalId in Worker params")
            return Result.failure()
        }
        // A missing agreement ends the work with failure and no retry, so WorkManager will not run
        // this request again.
        val agreement = AgreementTable.loadAgreementSynchronous(context, rentalId) ?: run {
            Timber.w("Agreement for rentalId $rentalId is null")
            return Result.failure()
        }
        // Without a type (scheduleAndForget), the agreement's state says which closed step to post.
        if (type == -1) {
            // For example, an agreement in CheckoutClose gets type 1. Any other state gets -1,
            // which postAgreement logs and skips, so the work still returns success.
            type = when (agreement.currentState) {
                AgreementState.CheckinClose -> 0
                AgreementState.CheckoutClose -> 1
                else -> -1
            }
        }
        // Only HttpException is caught here; any other exception from the post is left to
        // WorkManager's own handling.
        return try {
            postAgreement(agreement)
            Result.success()
        } catch (e: HttpException) {
            Timber.e(e, "Agreement post fail $agreement")
            // A true result means another attempt is allowed and WorkManager retries with the
            // backoff set at scheduling. On false the counter is cleared, so a later request for
            // the same rental starts counting from zero.
            if (AgreementPostFailureManager.incrementFailureCount(context, rentalId)) {
                Result.retry()
            } else {
                AgreementPostFailureManager.clearFailureCount(context, rentalId)
                Result.failure()
            }
        }
    }

    /**
     * WorkManager uses this notification when it has to run the expedited request from
     * scheduleAndForget as a foreground service. The notification id is narrowed to Int for
     * ForegroundInfo.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        val (notificationBuilder, notificationId) =
            NotificationController(context).createNotification(
                null,
                context.getString(com.zalnorex.voiturelib.R.string.shared_please_wait),
                NotificationController.Channel.BACKGROUND
            )
        return ForegroundInfo(notificationId.toInt(), notificationBuilder)
    }

    private suspend fun postAgreement(agreement: Agreement): Agreement {
        Timber.i("postAgreement $agreement")
        when (type) {
            // checkin
            0 -> {
                try {
                    postCheckin(agreement, withSavedUserToken = true)
                } catch (e: HttpException) {
                    // Fall back to using the current token if the saved token was rejected
                    Timber.w(e, "Post failed with saved token for rental ${agreement.rentalId}: $e")
                    // Only a 401 leads to the second attempt. If that attempt also fails, its
                    // HttpException goes up to doWork, which counts it as a failure.
                    if (e.code() == 401) {
                        postCheckin(agreement, withSavedUserToken = false)
                    } else throw e
                }
            }
            // checkout
            1 -> {
                try {
                    postCheckout(agreement, withSavedUserToken = true)
                } catch (e: HttpException) {
                    // Fall back to using the current token if the saved token was rejected
                    Timber.w(e, "Post failed with saved token for rental ${agreement.rentalId}: $e")
                    if (e.code() == 401) {
                        postCheckout(agreement, withSavedUserToken = false)
                    } else throw e
                }
            }
            else -> {
                // Any other type, including -1 for an agreement with no closed step to post, posts
                // nothing and throws nothing.
                Timber.w("No type specified for rental ${agreement.rentalId}")
            }
        }

        return agreement
    }

    private suspend fun postCheckin(agreement: Agreement, withSavedUserToken: Boolean) {
        Timber.d("postCheckin $agreement withSavedUserToken:$withSavedUserToken")
        val tokenManager = AgreementPostTokenManager(context)
        // The token is looked up by the rentalId field from the input data, not by
        // agreement.rentalId. A null token is passed when the saved one is not wanted.
        val userToken = if (withSavedUserToken) tokenManager.getUserToken(rentalId) else null
        val response = rentalRepository.postCheckinClose(agreement, userToken)
        if (response.isSuccessful) {
            onCheckinPostSuccess(agreement)
        } else {
            AnalyticsUtils.sendAgreementCheckinSend(rentalId, false)
            // A non-successful response is reported to analytics and then thrown, so doWork's
            // failure counting and retry apply to it.
            throw HttpException(response)
        }
    }

    private fun onCheckinPostSuccess(agreement: Agreement) {
        Timber.d("onCheckinPostSuccess $agreement")
        AnalyticsUtils.sendAgreementCheckinSend(rentalId, true)
        // Checkin success keeps the saved user token; only onCheckoutPostSuccess removes it.
        AgreementPostFailureManager.clearFailureCount(context, rentalId)
    }

    private suspend fun postCheckout(agreement: Agreement, withSavedUserToken: Boolean) {
        Timber.d("postCheckout $agreement withSavedUserToken:$withSavedUserToken")
        val tokenManager = AgreementPostTokenManager(context)
        val userToken = if (withSavedUserToken) tokenManager.getUserToken(rentalId) else null
        val response = rentalRepository.postCheckoutClose(agreement, userToken)
        if (response.isSuccessful) {
            onCheckoutPostSuccess(agreement)
        } else {
            AnalyticsUtils.sendAgreementCheckoutSend(rentalId, false)
            throw HttpException(response)
        }
    }

    private fun onCheckoutPostSuccess(agreement: Agreement) {
        Timber.d("onCheckoutPostSuccess $agreement")
        AnalyticsUtils.sendAgreementCheckoutSend(rentalId, true)
        AgreementPostFailureManager.clearFailureCount(context, rentalId)
        // After checkout the saved token is deleted, so any later post for this rental has no
        // saved token to try.
        AgreementPostTokenManager(context).removeUserToken(rentalId)
    }

    companion object {
        private const val PARAM_RENTAL_ID = "MobileAgreementWorker.RENTAL_ID"
        private const val PARAM_TYPE = "MobileAgreementWorker.TYPE"

        /**
         * Schedules the delivery of the specified agreement in background and forgets about it afterwards.
         * The system will make sure to re-try until either success or failure.
         */
        fun scheduleAndForget(context: Context, rentalId: Long) {
            // Work runs only while a network connection is available; WorkManager holds it until
            // one is.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // The request is plain enqueue, not unique, so each call adds an independent request.
            // If the expedited quota is used up it runs as normal work. Retries back off
            // exponentially from 30 seconds: 30, then 60, then 120.
            val request = OneTimeWorkRequestBuilder<MobileAgreementWorker>()
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setInputData(workDataOf(PARAM_RENTAL_ID to rentalId))
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .setConstraints(constraints)
                .build()

            WorkManager.getInstance(context).enqueue(request)
        }

        /**
         * Packs the rental id and the type code (0 checkin, 1 checkout) under the keys doWork
         * reads.
         */
        fun buildWorkParams(rentalId: Long, typeAgreement: Int): Data = workDataOf(
            PARAM_RENTAL_ID to rentalId,
            PARAM_TYPE to typeAgreement
        )

        /**
         * delay is in seconds.
         */
        fun schedule(context: Context, rentalId: Long, delay: Long, typeAgreement: Int): OneTimeWorkRequest {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val request = OneTimeWorkRequestBuilder<MobileAgreementWorker>()
                .setInputData(buildWorkParams(rentalId, typeAgreement))
                .setInitialDelay(delay, TimeUnit.SECONDS)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .setConstraints(constraints)
                .addTag(rentalId.toString())
                .build()

            // The unique name is the rental id and REPLACE cancels any pending request with that
            // name. For example, calling scheduleCheckout while a checkin for the same rental is
            // still waiting drops the checkin request.
            WorkManager.getInstance(context)
                .enqueueUniqueWork(
                    rentalId.toString(), ExistingWorkPolicy.REPLACE, request
                )
            // The request is returned so callers can track it by its id; the rental id tag also
            // lets them find it by tag.
            return request
        }

        /**
         * Schedules a checkin work request
         */
        @JvmStatic
        @JvmOverloads
        fun scheduleCheckin(context: Context, rentalId: Long, delay: Long = 0): OneTimeWorkRequest {
            // Type 0 makes postAgreement take the checkin branch.
            return schedule(
                context = context,
                rentalId = rentalId,
                delay = delay,
                typeAgreement = 0
            )
        }

        /**
         * Schedules a checkout work request
         */
        @JvmStatic
        @JvmOverloads
        fun scheduleCheckout(context: Context, rentalId: Long, delay: Long = 0): OneTimeWorkRequest {
            // Type 1 makes postAgreement take the checkout branch, which also removes the saved
            // token once the post succeeds.
            return schedule(
                context = context,
                rentalId = rentalId,
                delay = delay,
                typeAgreement = 1
            )
        }
    }
}
