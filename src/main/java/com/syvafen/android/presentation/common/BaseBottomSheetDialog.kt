package com.syvafen.android.presentation.common

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.zalnorex.voiturelib.R
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Bottom sheet dialog whose width is set from R.dimen.bottom_sheet_width,
 * falling back to the full width when that dimension is not positive.
 */
class BaseBottomSheetDialog(context: Context) : BottomSheetDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-positive dimension, such as 0, falls back to the full window width.
        val desiredWidth = context.resources.getDimensionPixelSize(R.dimen.bottom_sheet_width)
        window?.setLayout(
            if (desiredWidth > 0) desiredWidth else ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }
}
