/*
 * Shows a help dialog with a message, one or two buttons and an optional strip of car thumbnails,
 * and reports the pressed button to a target fragment. create packs every input into the argument
 * bundle and turns a null recommended count into -1. onCreateDialog inflates a custom layout,
 * fills it from those arguments and wraps it in a Material alert dialog. bindPicks fills the strip
 * with one image per slot and loads each car's main-photo thumbnail through Picasso. The key
 * constants are protected, so MaterialDialogFragment in the same package reuses them.
 */
package com.syvafen.android.fragment.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.car.CarPhotos;
import com.syvafen.android.data.model.order.OrderCar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class OrderPicksHelpDialogFragment extends DialogFragment {

    /**
     * Custom result codes above RESULT_FIRST_USER, so targets can tell these clicks apart from the
     * standard OK and cancel results.
     */
    private static final int RESULT_POSITIVE_CLICK = Activity.RESULT_FIRST_USER + 1;
    private static final int RESULT_NEGATIVE_CLICK = Activity.RESULT_FIRST_USER + 2;

    protected static final String EXTRA_TITLE = "OrderPicksHelpDialogFragment.EXTRA_TITLE";
    protected static final String EXTRA_TEXT = "OrderPicksHelpDialogFragment.EXTRA_TEXT";
    protected static final String EXTRA_POSITIVE_TEXT = "OrderPicksHelpDialogFragment.EXTRA_POSITIVE_TEXT";
    protected static final String EXTRA_NEGATIVE_TEXT = "OrderPicksHelpDialogFragment.EXTRA_NEGATIVE_TEXT";
    protected static final String EXTRA_RESULT_DATA = "OrderPicksHelpDialogFragment.EXTRA_RESULT_DATA";
    protected static final String EXTRA_PICKS = "OrderPicksHelpDialogFragment.EXTRA_PICKS";
    protected static final String EXTRA_RECOMMENDED_PICKS_COUNT = "OrderPicksHelpDialogFragment.EXTRA_RECOMMENDED_PICKS_COUNT";

    public static OrderPicksHelpDialogFragment create(CharSequence title,
                                                      CharSequence text,
                                                      CharSequence positiveText,
                                                      CharSequence negativeText,
                                                      List<OrderCar> picks,
                                                      Integer recommendedPicksCount) {
        Bundle args = new Bundle();
        args.putCharSequence(EXTRA_TITLE, title);
        args.putCharSequence(EXTRA_TEXT, text);
        args.putCharSequence(EXTRA_POSITIVE_TEXT, positiveText);
        args.putCharSequence(EXTRA_NEGATIVE_TEXT, negativeText);
        // A null list leaves the key absent, which later hides the thumbnail strip.
        if (picks != null) {
            args.putParcelableArrayList(EXTRA_PICKS, new ArrayList<>(picks));
        }
        // -1 stands for no recommended count; onCreateDialog treats it as the signal to hide the
        // thumbnails.
        args.putInt(EXTRA_RECOMMENDED_PICKS_COUNT, recommendedPicksCount == null ? -1 : recommendedPicksCount);
        OrderPicksHelpDialogFragment fragment = new OrderPicksHelpDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        CharSequence title = args.getCharSequence(EXTRA_TITLE);
        CharSequence text = args.getCharSequence(EXTRA_TEXT);
        CharSequence positiveText = args.getCharSequence(EXTRA_POSITIVE_TEXT);
        CharSequence negativeText = args.getCharSequence(EXTRA_NEGATIVE_TEXT);

        ArrayList<OrderCar> picks = args.getParcelableArrayList(EXTRA_PICKS);
        int recommendedPicksCount = args.getInt(EXTRA_RECOMMENDED_PICKS_COUNT, -1);

        // The message and the positive label are required; a missing one fails when the dialog is
        // built, not when create is called.
        if (text == null) {
            throw new IllegalArgumentException("text must not be null");
        }
        if (positiveText == null) {
            throw new IllegalArgumentException("positiveText must not be null");
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated without a parent because the alert dialog becomes the view's host through
        // setView.
        View view = inflater.inflate(R.layout.dialog_order_picks_help, null, false);
        TextView textView = view.findViewById(R.id.order_help_text);
        textView.setText(text);
        Button positiveButton = view.findViewById(R.id.order_help_positive);
        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(v -> {
            // Dismisses before notifying the target; the result carries no Intent, only the custom
            // result code.
            dismiss();
            Fragment targetFragment = getTargetFragment();
            if (targetFragment != null) {
                targetFragment.onActivityResult(getTargetRequestCode(), RESULT_POSITIVE_CLICK, null);
            }
        });
        Button negativeButton = view.findViewById(R.id.order_help_negative);
        negativeButton.setOnClickListener(v -> {
            dismiss();
            Fragment targetFragment = getTargetFragment();
            if (targetFragment != null) {
                targetFragment.onActivityResult(getTargetRequestCode(), RESULT_NEGATIVE_CLICK, null);
            }
        });
        // The negative listener is set even when the button is hidden, and a null or empty label
        // hides the button.
        if (TextUtils.isEmpty(negativeText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeText);
        }

        LinearLayout layout = view.findViewById(R.id.order_help_picks);
        // Without a title, the strip's top margin is replaced by its bottom margin, so its spacing
        // stays even when nothing sits above it.
        if (TextUtils.isEmpty(title)) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin,
                    layoutParams.bottomMargin,
                    layoutParams.rightMargin,
                    layoutParams.bottomMargin);
            layout.setLayoutParams(layoutParams);
        }

        // The strip needs both the list and a real count; if either is missing, it is hidden.
        if (picks != null && recommendedPicksCount != -1) {
            bindPicks(picks, recommendedPicksCount, inflater, layout);
        } else {
            layout.setVisibility(View.GONE);
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity()).setView(view);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        return builder.create();
    }

    private void bindPicks(List<OrderCar> picks, int recommendedPicksCount, LayoutInflater inflater, LinearLayout layout) {
        // The number of slots is the larger of the count and the list size. A count of 3 with one
        // pick gives three images, and only the first is loaded; the other two keep whatever the
        // item layout shows.
        int itemsCount = Math.max(recommendedPicksCount, picks == null ? 0 : picks.size());
        for (int i = 0; i < itemsCount; i++) {
            ImageView imageView = (ImageView) inflater.inflate(R.layout.view_order_pick_image, layout, false);
            // Each image is wrap-content wide and fills the strip's height.
            layout.addView(imageView, new LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT));

            if (picks != null && i < picks.size()) {
                CarPhotos mainPhoto = picks.get(i).getMainPhoto();
                // A pick without a main photo shows the car placeholder, which also shows while a
                // photo loads and when a load fails.
                if (mainPhoto != null) {
                    Picasso.get()
                            .load(Uri.parse(mainPhoto.getThumbUrl()))
                            .fit()
                            .centerInside()
                            .error(R.drawable.placeholder_car)
                            .placeholder(R.drawable.placeholder_car)
                            .into(imageView);
                } else {
                    imageView.setImageResource(R.drawable.placeholder_car);
                }
            }
        }
    }
}
