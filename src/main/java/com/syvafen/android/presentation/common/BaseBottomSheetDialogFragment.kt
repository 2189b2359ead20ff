/*
 * Supplies BaseBottomSheetDialog as the dialog of each fragment built on this class. Each time the
 * dialog is shown, it hands the sheet's BottomSheetBehavior to onBottomSheetBehaviorReady, which
 * subclasses override to set its state, as AlertBottomSheetDialogFragment does.
 */
package com.syvafen.android.presentation.common

import android.app.Dialog
import android.os.Bundle
import android.widget.FrameLayout
import com.zalnorex.voiturelib.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        BaseBottomSheetDialog(requireContext()).apply {
            setOnShowListener {
                val dialog = dialog as BottomSheetDialog
                val bottomSheet =
                    dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                // The behavior can be obtained only once the design_bottom_sheet container is
                // found, so the hook is skipped when it is not.
                if (bottomSheet != null) {
                    val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)

                    onBottomSheetBehaviorReady(bottomSheetBehavior)
                }
            }
        }

    protected open fun onBottomSheetBehaviorReady(bottomSheetBehavior: BottomSheetBehavior<FrameLayout>) {
        // Nothing by default
    }
}
