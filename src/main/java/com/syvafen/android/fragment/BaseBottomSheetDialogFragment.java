/*
 * Shows a bottom-sheet dialog fully expanded and caps its window width at a dimension resource,
 * keeping the screen width when the screen is narrower than that cap. Subclasses call
 * limitWidthOnTablets once the dialog exists. All the work happens in the show listener.
 */
package com.syvafen.android.fragment;

import android.content.Context;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zalnorex.voiturelib.R;

public class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {
    /**
     * getDialog() is used right away, so this must be called only after the dialog has been
     * created. It replaces any show listener already set on that dialog.
     */
    protected void limitWidthOnTablets() {
        getDialog().setOnShowListener(di -> {
            // The sheet container is found by the material library's design_bottom_sheet id and
            // forced to EXPANDED, so the sheet does not stop at its peek height.
            BottomSheetBehavior.from((FrameLayout) ((BottomSheetDialog) di).findViewById(R.id.design_bottom_sheet))
                    .setState(BottomSheetBehavior.STATE_EXPANDED);

            // cap the width, full-screen content is too wide on tablets
            Display display = ((android.view.WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            int maxWidth = getContext().getResources().getDimensionPixelSize(R.dimen.bottom_sheet_width);
            // The width is the smaller of the screen width and the cap. For example, with a 900px
            // cap a 720px-wide phone keeps 720 and a 1600px tablet gets 900. The height stays
            // MATCH_PARENT.
            int dialogWidth = outMetrics.widthPixels < maxWidth ? outMetrics.widthPixels : maxWidth;
            getDialog().getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        });
    }
}
