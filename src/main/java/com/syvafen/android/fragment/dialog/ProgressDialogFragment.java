/*
 * Shows a progress dialog with an optional message that the user cannot dismiss; create stores the
 * message in the arguments and onCreateDialog reads it back.
 */
package com.syvafen.android.fragment.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {
    private static final String EXTRA_MESSAGE = "com.syvafen.android.fragment.dialog.ProgressDialogFragment.EXTRA_MESSAGE";

    public static ProgressDialogFragment create(String message) {
        Bundle args = new Bundle();
        args.putString(EXTRA_MESSAGE, message);
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        ProgressDialog dialog = new ProgressDialog(getActivity());
        String message = getArguments().getString(EXTRA_MESSAGE);
        // A null or empty message leaves the dialog without text.
        if (!TextUtils.isEmpty(message)) {
            dialog.setMessage(message);
        }
        // Back presses and outside touches are blocked on both the dialog and the fragment, so the
        // caller must dismiss the fragment itself when the work finishes.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }
}
