/*
 * Bottom sheet that shows an example photo with a title and an explanation, all taken from its
 * arguments. create packs the drawable id and both texts into the arguments bundle. onViewCreated
 * reads them back under the same keys to fill the layout's image and two text views. Because the
 * content lives in the arguments, it survives the sheet being recreated.
 */
package com.syvafen.android.presentation.car

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zalnorex.voiturelib.R

/**
 * Shows how a car photo should be taken: an example picture, its title and a short explanation.
 */
class CarPhotoExampleBottomSheet : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_car_photo_example, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws when the sheet was made without arguments, so it must come from create.
        val args = requireArguments()
        view.findViewById<ImageView>(R.id.car_photo_example_image).setImageResource(args.getInt(KEY_PHOTO))
        view.findViewById<TextView>(R.id.car_photo_example_title).text = args.getString(KEY_TITLE)
        view.findViewById<TextView>(R.id.car_photo_example_info).text = args.getString(KEY_INFO)
    }

    companion object {
        private const val KEY_PHOTO = "CarPhotoExampleBottomSheet.PHOTO"
        private const val KEY_TITLE = "CarPhotoExampleBottomSheet.TITLE"
        private const val KEY_INFO = "CarPhotoExampleBottomSheet.INFO"

        /**
         * Use this instead of the constructor: fragment arguments are restored on recreation,
         * while constructor parameters would be lost.
         */
        fun create(@DrawableRes examplePhotoResId: Int, title: String, info: String) =
            CarPhotoExampleBottomSheet().apply {
                arguments = bundleOf(KEY_PHOTO to examplePhotoResId, KEY_TITLE to title, KEY_INFO to info)
            }
    }
}
