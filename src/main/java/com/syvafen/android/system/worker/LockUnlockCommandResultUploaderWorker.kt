/*
 * Uploads the outcome of a car lock or unlock command to the backend in the background. create
 * stores the car id, token id, error, a formatted completion time and the car state serialized
 * with Gson, then enqueues an expedited one-time request that needs a network connection. doWork
 * checks those inputs, rebuilds the state, chooses the lock or unlock call from the command name,
 * and maps the HTTP result to success, permanent failure or retry. getForegroundInfo supplies the
 * notification WorkManager needs when the expedited work runs as a foreground service.
 */
package com.syvafen.android.system.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.CarResult
import com.syvafen.android.data.model.rental.CarState
import com.syvafen.android.data.repository.OwnerCarsRepository
import com.syvafen.android.domain.common.NotificationController
import com.syvafen.android.system.service.rental.CarConnectionService.Command
import com.syvafen.android.utils.DateUtils
import com.raltatia.timber.Timber
import com.google.gson.Gson
import java.util.Date

class LockUnlockCommandResultUploaderWorker(private val context: Context, workerParameters: WorkerParameters) : CoroutineWorker(context, workerParameters) {
  
  override suspend fun doWork(): Result {
    val completedAt = inputData.getString(ARG_COMPLETED_BY)
    val carStateAsJson = inputData.getString(ARG_CAR_STATE)
    val error = inputData.getString(ARG_ERROR)
    // -1 is the value returned when the key is missing, so it marks absent ids.
    val carId = inputData.getLong(ARG_CAR_ID, -1)
    val tokenId = inputData.getLong(ARG_TOKEN_ID, -1)
    val command = inputData.getString(ARG_COMMAND)
    // error is optional and is not checked. A null carResult is serialized as the JSON text null,
    // which is not blank, so it passes this check and fromJson then gives a null carState.
    if (carId == -1L
      || completedAt.isNullOrBlank()
      || carStateAsJson.isNullOrBlank()
      || command.isNullOrBlank()
      || tokenId == -1L
    ) {
      return Result.failure()
    }
    val carState = Gson().fromJson(carStateAsJson, CarState::class.java)
    val service = OwnerCarsRepository(context)
    // The door and car variants of each command share one endpoint, and any other command name
    // ends the work as a failure.
    val response = when (command) {
      Command.DOORS_UNLOCK.name, Command.CAR_UNLOCK.name -> service.sendUnlockCarState(tokenId, carId, carState, completedAt, error)
      Command.CAR_LOCK.name, Command.DOORS_LOCK.name -> service.sendLockCarState(tokenId, carId, carState, completedAt, error)
      else -> return Result.failure()
    }
    return if (response.isSuccessful) {
      Result.success()
    } else {
      // A 4xx response is treated as permanent and is not retried; any other non-2xx code, for
      // example 500 or 3xx, is retried.
      if (response.code() in 400..499) {
        Timber.w("Can't send Command Result: HTTP/${response.code()}", mapOf("carState" to carState))
        Result.failure()
      } else {
        Result.retry()
      }
    }
  }
  
  override suspend fun getForegroundInfo(): ForegroundInfo {
    val propositions = NotificationController(context).createNotification(
      intent = null,
      body = context.getString(R.string.shared_please_wait),
      channel = NotificationController.Channel.BACKGROUND
    )
    // The pair holds the notification first and its id second, while ForegroundInfo takes the id
    // first.
    return ForegroundInfo(propositions.second, propositions.first)
  }
  
  companion object {
    
    /**
     * These key strings are stored with queued work, so renaming one makes already-enqueued
     * requests read missing values and fail.
     */
    private const val ARG_COMPLETED_BY = "CommandResultUploaderWorker.COMPLETED_AT"
    private const val ARG_CAR_STATE = "CommandResultUploaderWorker.STATUS"
    private const val ARG_ERROR = "CommandResultUploaderWorker.ERROR"
    private const val ARG_CAR_ID = "CommandResultUploaderWorker.CAR_ID"
    private const val ARG_TOKEN_ID = "CommandResultUploaderWorker.TOKEN_ID"
    private const val ARG_COMMAND = "CommandResultUploaderWorker.COMMAND"
    
    /**
     * The completion time falls back to the current time when there is no result or no
     * completedAt. No unique name is used, so each call enqueues a separate upload.
     */
    fun create(context: Context, carResult: CarResult?, carId: Long, tokenId: Long, error: String?, command: Command) {
      val inputData = workDataOf(
        ARG_CAR_ID to carId,
        ARG_TOKEN_ID to tokenId,
        ARG_ERROR to error,
        ARG_COMPLETED_BY to DateUtils.formatLocaleDateTime(context, carResult?.completedAt ?: Date()),
        ARG_COMMAND to command.name,
        ARG_CAR_STATE to Gson().toJson(carResult?.carState)
      )
      val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()
      val uploadResultRequest = OneTimeWorkRequest.Builder(LockUnlockCommandResultUploaderWorker::class.java)
        .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
        .setInputData(inputData)
        .setConstraints(constraints)
        .build()
      WorkManager.getInstance(context).enqueue(uploadResultRequest)
    }
    
  }
  
}
