/*
 * Builds a Material alert dialog from arguments and reports button clicks to a target fragment.
 * create stores the title resource, message, button labels and a result Intent under the key
 * constants of OrderPicksHelpDialogFragment. onCreateDialog reads them back and adds only the
 * parts that are present. The positive button reports RESULT_OK and the negative button reports
 * RESULT_CANCELED, and both pass along the same stored Intent.
 */
package com.syvafen.android.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class MaterialDialogFragment extends DialogFragment {

    /**
     * The title is a string resource id, and 0 means no title. data may be null and is returned to
     * the target as stored, whichever button is pressed.
     */
    public static MaterialDialogFragment create(@StringRes int titleId,
                                                CharSequence text,
                                                CharSequence positiveText,
                                                CharSequence negativeText,
                                                Intent data) {
        Bundle args = new Bundle();
        args.putInt(OrderPicksHelpDialogFragment.EXTRA_TITLE, titleId);
        args.putCharSequence(OrderPicksHelpDialogFragment.EXTRA_TEXT, text);
        args.putCharSequence(OrderPicksHelpDialogFragment.EXTRA_POSITIVE_TEXT, positiveText);
        args.putCharSequence(OrderPicksHelpDialogFragment.EXTRA_NEGATIVE_TEXT, negativeText);
        args.putParcelable(OrderPicksHelpDialogFragment.EXTRA_RESULT_DATA, data);
        MaterialDialogFragment fragment = new MaterialDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();

        // A missing title reads as 0, and the check below then leaves the title out.
        @StringRes int titleId = args.getInt(OrderPicksHelpDialogFragment.EXTRA_TITLE);
        CharSequence text = args.getCharSequence(OrderPicksHelpDialogFragment.EXTRA_TEXT);
        CharSequence positiveText = args.getCharSequence(OrderPicksHelpDialogFragment.EXTRA_POSITIVE_TEXT);
        CharSequence negativeText = args.getCharSequence(OrderPicksHelpDialogFragment.EXTRA_NEGATIVE_TEXT);
        Intent resultData = args.getParcelable(OrderPicksHelpDialogFragment.EXTRA_RESULT_DATA);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        if (!TextUtils.isEmpty(text)) {
            builder.setMessage(text);
        }
        // A null or empty label leaves that button out entirely; the alert dialog closes on its
        // own after either button is pressed.
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, (dialog, which) -> {
                // The target is looked up at click time; without one, the click only closes the
                // dialog.
                Fragment targetFragment = getTargetFragment();
                if (targetFragment != null) {
                    targetFragment.onActivityResult(getTargetRequestCode(),
                            Activity.RESULT_OK, resultData);
                }
            });
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, (dialog, which) -> {
                Fragment targetFragment = getTargetFragment();
                if (targetFragment != null) {
                    targetFragment.onActivityResult(getTargetRequestCode(),
                            Activity.RESULT_CANCELED, resultData);
                }
            });
        }
        return builder.create();
    }
}
