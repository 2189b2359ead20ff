/*
 * Packs an agreement upload worker's failure and progress into WorkManager Data and reads them
 * back. Marshaller writes the keys and Unmarshaller reads them, so the two copies of each key
 * string must stay identical or every read falls back to its default.
 */
package com.syvafen.android.system.worker.rental.data

import androidx.work.Data
import androidx.work.workDataOf
import com.raltatia.timber.Timber
import java.io.IOException
import retrofit2.HttpException

object AgreementWorkerData {

  object Marshaller {

    private const val KEY_ERROR = "AgreementWorkerDataMarshaller.ERROR"
    private const val KEY_UPLOAD_PROGRESS = "AgreementWorkerDataMarshaller.UPLOAD_PROGRESS"
    private const val KEY_UPLOAD_TOTAL = "AgreementWorkerDataMarshaller.UPLOAD_TOTAL"

    fun failureToData(
      error: Throwable
    ): Data {
      Timber.e(error, "Failed to upload agreement")
      // An HTTP error stores its status code and an IOException stores 0. Any other error stores
      // null, which reads back as absent.
      return workDataOf(
        KEY_ERROR to when (error) {
          is HttpException -> error.code()
          is IOException -> 0
          else -> null
        }
      )
    }

    fun progressToData(
      progress: Int,
      total: Int
    ): Data {
      return workDataOf(
        KEY_UPLOAD_PROGRESS to progress,
        KEY_UPLOAD_TOTAL to total,
      )
    }

  }

  object Unmarshaller {

    private const val KEY_ERROR = "AgreementWorkerDataMarshaller.ERROR"
    private const val KEY_UPLOAD_PROGRESS = "AgreementWorkerDataMarshaller.UPLOAD_PROGRESS"
    private const val KEY_UPLOAD_TOTAL = "AgreementWorkerDataMarshaller.UPLOAD_TOTAL"

    /**
     * -1 is the missing marker, so a stored progress of -1 also reads as null.
     */
    fun uploadProgressFromData(data: Data): Int? =
      data.getInt(KEY_UPLOAD_PROGRESS, -1).let { progress ->
        if (progress == -1) null else progress
      }

    /**
     * Unlike the other readers, a missing total comes back as -1 rather than null.
     */
    fun uploadTotalFromData(data: Data): Int =
      data.getInt(KEY_UPLOAD_TOTAL, -1)

    fun failureErrorFromData(data: Data): Int? =
      data.getInt(KEY_ERROR, -1).let { error ->
        if (error == -1) null else error
      }

  }

}
