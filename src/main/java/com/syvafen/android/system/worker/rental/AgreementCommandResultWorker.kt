/*
 * Reports the outcome of a car command (unlock, lock, doors unlock or doors lock) to the server in
 * the background. Callers use scheduleSuccess with a CarResult or scheduleError with an error
 * message, and both go through the private schedule. schedule flattens the ids, agreement type,
 * command name, optional car state as JSON and optional completion date as ISO 8601 text into
 * WorkManager input data, then enqueues expedited work that needs a network. doWork rebuilds these
 * values, rejects incomplete input, and picks the repository call that matches the command name.
 * It then maps the HTTP response to success, failure on 4xx, or retry otherwise.
 */
package com.syvafen.android.system.worker.rental

import android.content.Context

import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.CarResult
import com.syvafen.android.data.model.rental.CarState
import com.syvafen.android.data.model.rental.agreement.AgreementType
import com.syvafen.android.data.repository.RentalAgreementRepository
import com.syvafen.android.domain.common.NotificationController
import com.syvafen.android.system.service.rental.CarConnectionService
import com.raltatia.timber.Timber
import com.google.gson.Gson

import java.util.Date

class AgreementCommandResultWorker(
    private val context: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(context, workerParameters) {

    override suspend fun doWork(): Result {
        // -1 marks a missing id, and the check below fails the work when either id is absent.
        val rentalId = inputData.getLong(RENTAL_ID, -1)
        // A missing type falls back to OPEN, while an unknown name makes valueOf throw.
        val agreementType =
            inputData.getString(AGREEMENT_TYPE)?.let { AgreementType.valueOf(it) }
                ?: AgreementType.OPEN
        val tokenId = inputData.getLong(TOKEN_ID, -1)
        val carStateJson = inputData.getString(CAR_STATE)
        val carState = carStateJson?.let {
            Gson().fromJson(carStateJson, CarState::class.java)
        }
        val error = inputData.getString(ERROR)
        // schedule stores this as text through formatISO8601, and it is parsed back with the same
        // pattern.
        val completedAt = inputData.getString(COMPLETED_AT)?.let(::parseISO8601)
        val command = inputData.getString(COMMAND)

        // The work needs both ids, a command, and at least one of car state, completion date or
        // non-blank error; scheduleError always supplies a date, so its input passes even without
        // a car state.
        if (rentalId == -1L ||
            tokenId == -1L ||
            (carState == null && completedAt == null && error.isNullOrBlank()) ||
            command == null
        ) return Result.failure()

        Timber.i("doWork rentalId=$rentalId tokenId=$tokenId command=$command")

        val rentalAgreementRepository = RentalAgreementRepository(context)
        // This matches the enum name string written by schedule, and each branch posts the same
        // arguments to a different repository call.
        val response = when (command) {
            CarConnectionService.Command.CAR_UNLOCK.name -> rentalAgreementRepository.postCarUnlockWithToken(
                rentalId, agreementType, tokenId, error, completedAt, carState
            )
            CarConnectionService.Command.CAR_LOCK.name -> rentalAgreementRepository.postCarLockWithToken(
                rentalId, agreementType, tokenId, error, completedAt, carState
            )
            CarConnectionService.Command.DOORS_UNLOCK.name -> rentalAgreementRepository.postCarCentralUnlockWithToken(
                rentalId, agreementType, tokenId, error, completedAt, carState
            )
            CarConnectionService.Command.DOORS_LOCK.name -> rentalAgreementRepository.postCarCentralLockWithToken(
                rentalId, agreementType, tokenId, error, completedAt, carState
            )
            else -> {
                // An unrecognised command name ends the work without sending any request.
                return Result.failure()
            }
        }

        // For example, 200 gives success, 404 logs a warning and gives failure, and 500 gives
        // retry, so WorkManager runs the work again later.
        return when {
            response.isSuccessful -> Result.success()
            (response.code() in 400..499) -> {
                Timber.w("Can't send Command Result: HTTP/${response.code()}", mapOf("carState" to carState))

                Result.failure()
            }
            else -> Result.retry()
        }
    }

    /**
     * Supplies the notification shown if the expedited work runs in the foreground; the pair's
     * second element becomes the notification id and the first the notification itself.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        val notification = NotificationController(context)
            .createNotification(
                null,
                context.getString(R.string.shared_please_wait),
                NotificationController.Channel.BACKGROUND
            )
        return ForegroundInfo(notification.second, notification.first)
    }

    companion object {
        private const val RENTAL_ID = "AgreementCommandResultWorker.RENTAL_ID"
        private const val AGREEMENT_TYPE = "AgreementCommandResultWorker.AGREEMENT_TYPE"
        private const val TOKEN_ID = "AgreementCommandResultWorker.TOKEN_ID"
        private const val CAR_STATE = "AgreementCommandResultWorker.CAR_STATE"
        private const val COMPLETED_AT = "AgreementCommandResultWorker.COMPLETED_AT"
        private const val COMMAND = "AgreementCommandResultWorker.COMMAND"
        private const val ERROR = "AgreementCommandResultWorker.ERROR"

        /**
         * This is reached only through scheduleSuccess and scheduleError. It uses plain enqueue
         * rather than unique work, so each call adds its own request.
         */
        private fun schedule(
            context: Context,
            rentalId: Long,
            agreementType: AgreementType,
            tokenId: Long,
            command: CarConnectionService.Command,
            carState: CarState? = null,
            completedAt: Date? = null,
            error: String? = null
        ) {
            Timber.i("schedule")
            val data = Data.Builder().apply {
                put(RENTAL_ID, rentalId)
                put(AGREEMENT_TYPE, agreementType.name)
                put(TOKEN_ID, tokenId)
                // Null car state or date is stored as null, and doWork reads it back as absent.
                put(CAR_STATE, carState?.let { Gson().toJson(carState) })
                put(COMPLETED_AT, completedAt?.let(::formatISO8601))
                put(COMMAND, command.name)
                put(ERROR, error)
            }.build()

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // The work runs expedited while quota allows, and once quota is used up it runs as
            // ordinary work instead.
            val workRequest = OneTimeWorkRequest.Builder(AgreementCommandResultWorker::class.java)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setInputData(data)
                .setConstraints(constraints)
                .build()

            WorkManager.getInstance(context)
                .enqueue(workRequest)
        }

        /**
         * No error is passed, so doWork's input check relies on the car state or completion date
         * from the result.
         */
        fun scheduleSuccess(
            context: Context,
            rentalId: Long,
            agreementType: AgreementType,
            tokenId: Long,
            carResult: CarResult,
            command: CarConnectionService.Command
        ) =
            schedule(
                context,
                rentalId,
                agreementType,
                tokenId,
                command,
                carResult.carState,
                carResult.completedAt
            )

        /**
         * No car state is sent; the required completion date keeps the input valid for doWork.
         */
        fun scheduleError(
            context: Context,
            rentalId: Long,
            agreementType: AgreementType,
            tokenId: Long,
            completedAt: Date,
            error: String,
            command: CarConnectionService.Command
        ) = schedule(context, rentalId, agreementType, tokenId, command, null, completedAt, error)
    }
}
