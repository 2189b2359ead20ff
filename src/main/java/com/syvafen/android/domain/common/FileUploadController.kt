package com.syvafen.android.domain.common

import android.content.Context
import com.syvafen.android.data.model.UploadRequest
import com.syvafen.android.data.repository.FileUploadRepository
import com.syvafen.android.exception.EmptyFileException
import retrofit2.HttpException
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/**
 * Uploads a request's file to its bucket, on the calling thread (which must not be the main one).
 */
class FileUploadController(context: Context) {

    private val fileUploadRepository = FileUploadRepository(context.applicationContext)

    /**
     * Throws when the file is missing or empty, the upload cannot reach the bucket, or the bucket
     * refuses it.
     */
    @Throws(IOException::class, HttpException::class)
    fun upload(uploadRequest: UploadRequest) {
        val file = File(uploadRequest.localPath ?: throw FileNotFoundException("No local path."))
        if (!file.exists()) throw FileNotFoundException(file.absolutePath)
        if (file.length() == 0L) throw EmptyFileException(file.absolutePath)

        val response = fileUploadRepository.upload(uploadRequest).execute()
        if (!response.isSuccessful) throw HttpException(response)
    }
}
