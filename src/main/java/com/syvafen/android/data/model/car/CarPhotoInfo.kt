package com.syvafen.android.data.model.car

import android.os.Parcelable
import com.syvafen.android.data.model.UploadRequest
import kotlinx.parcelize.Parcelize
import java.io.File

/**
 * One tile of the car photos screen: which photo it is (photoIndex; null for an extra photo), the
 * hint shown in it and the example offered for it, and what it holds now: the car's photo on the
 * server, the file just taken, the upload under way.
 */
@Parcelize
data class CarPhotoInfo(
    val carId: Long,
    val photoIndex: Int?,
    val hintResId: Int,
    val examplePhotoResId: Int,
    val examplePhotoTitleResId: Int,
    val examplePhotoInfoResId: Int,
    var carPhotos: CarPhotos? = null,
    var photoFile: File? = null,
    var uploadRequest: UploadRequest? = null
) : Parcelable
