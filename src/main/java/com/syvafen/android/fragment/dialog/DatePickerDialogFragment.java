/*
 * Shows a date picker in a dialog fragment and sends the chosen day back to a target fragment.
 * Callers configure a Builder, and its show call parcels the builder into the fragment arguments.
 * onCreateDialog unparcels it to choose the initial day, the theme and the min and max bounds.
 * When a day is picked, the listener hands the target an Intent that holds the chosen time in
 * milliseconds along with every original argument, and getDate turns that Intent back into a Date.
 */
package com.syvafen.android.fragment.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.view.DatePikerDialog24Impl;

import java.util.Calendar;
import java.util.Date;

public class DatePickerDialogFragment extends DialogFragment {
    /**
     * Argument key under which Builder.show stores the parcelled Builder; onCreateDialog reads it
     * back, so this fragment has to be shown through Builder.
     */
    private static final String EXTRA_BUILDER = "DatePickerDialogFragment.EXTRA_BUILDER";
    /**
     * Key for the chosen time in milliseconds inside the result Intent handed to the target
     * fragment.
     */
    private static final String EXTRA_TIME = "DatePickerDialogFragment.EXTRA_TIME";

    private final boolean dateSet = false;

    /**
     * Reads the time the date listener put into the result Intent; an Intent without that extra
     * yields 0, which becomes the epoch.
     */
    public static Date getDate(Intent intent) {
        long time = intent.getLongExtra(EXTRA_TIME, 0);
        return new Date(time);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE with theme 0 keeps the default theme and drops the fragment's title area.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle extras = getArguments();
        // Arguments are only ever set by Builder.show, so both the bundle and this builder are
        // expected to be non-null here.
        Builder builder = extras.getParcelable(EXTRA_BUILDER);
        long time;
        // A null mTime means setTime was never called, so the picker opens on the current day.
        if (builder.mTime != null) {
            time = builder.mTime;
        } else {
            time = System.currentTimeMillis();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // 0 leaves DatePickerDialog on its default theme; the spinner overlay replaces it only
        // when the builder asks for the ancient style.
        int theme = 0;
        if (builder.mAncientDateStyle) {
            theme = R.style.ThemeOverlay_Cobalt_AlertDialog_Date_Spinner;
        }

        DatePickerDialog.OnDateSetListener listener = (view, year1, month1, dayOfMonth) -> {
            // The calendar starts from the current moment, so the returned time keeps the current
            // hour, minute and second, and only year, month and day come from the picker.
            Calendar calendar1 = Calendar.getInstance();
            calendar1.set(Calendar.YEAR, year1);
            calendar1.set(Calendar.MONTH, month1);
            calendar1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            long chosenTime = calendar1.getTimeInMillis();

            Fragment targetFragment = getTargetFragment();
            if (targetFragment != null) {
                Intent data = new Intent();
                data.putExtra(EXTRA_TIME, chosenTime);
                // All original arguments travel back with the result, including the parcelled
                // builder and any extras the caller passed to show, so the target can tell
                // requests apart.
                data.putExtras(getArguments());
                targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            }
        };

        DatePickerDialog dialog;
        // On exactly API level 24 the dialog is built as DatePikerDialog24Impl; every other level
        // uses the platform dialog with the same arguments.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            dialog = new DatePikerDialog24Impl(requireActivity(), theme, listener, year, month, day);
        } else {
            dialog = new DatePickerDialog(requireActivity(), theme, listener, year, month, day);
        }

        DatePicker datePicker = dialog.getDatePicker();
        if (!builder.mPastAllowed) {
            // The minimum is one second before now, so today stays selectable while earlier days
            // are blocked.
            datePicker.setMinDate(System.currentTimeMillis() - 1000);
        }
        if (builder.mFutureAllowed) {
            // Year, month and day were already read above, so moving calendar here only affects
            // the bound. The maximum is the initial day plus two years: an initial time in year Y
            // allows picks up to the same day in year Y+2.
            calendar.add(Calendar.YEAR, 2);
            datePicker.setMaxDate(calendar.getTimeInMillis());
        } else {
            // When future days are not allowed, the maximum is one second before now.
            datePicker.setMaxDate(System.currentTimeMillis() - 1000);
        }
        dialog.setTitle("");
        return dialog;
    }

    /**
     * Parcelable configuration of the picker; its fields reach the fragment through the argument
     * bundle, and it also starts the fragment through show.
     */
    public static class Builder implements Parcelable {
        private Long mTime;
        private boolean mPastAllowed;
        private boolean mFutureAllowed;
        private boolean mAncientDateStyle;

        public Builder() {
            super();
        }

        /**
         * A null date stores the time of this call, not the time the dialog later opens.
         */
        public Builder setTime(Date time) {
            if (time == null) {
                mTime = System.currentTimeMillis();
            } else {
                mTime = time.getTime();
            }
            return this;
        }

        public void show(FragmentManager fragmentManager, String tag, Fragment targetFragment, int requestCode) {
            show(fragmentManager, tag, targetFragment, requestCode, new Bundle());
        }

        /**
         * Writes this builder into the given extras, so the caller's bundle is modified, then
         * shows a new fragment whose target and request code receive the result.
         */
        public void show(FragmentManager fragmentManager, String tag, Fragment targetFragment, int requestCode, Bundle extras) {
            extras.putParcelable(EXTRA_BUILDER, this);
            DatePickerDialogFragment fragment = new DatePickerDialogFragment();
            fragment.setTargetFragment(targetFragment, requestCode);
            fragment.setArguments(extras);
            fragment.show(fragmentManager, tag);
        }

        /**
         * Reads in exactly the order writeToParcel writes: a presence byte and an optional long
         * for mTime, then one byte for each flag.
         */
        protected Builder(Parcel in) {
            mTime = in.readByte() == 0 ? null : in.readLong();
            mPastAllowed = in.readByte() != 0;
            mFutureAllowed = in.readByte() != 0;
            mAncientDateStyle = in.readByte() != 0;

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A flag byte marks whether the long follows, so a null time survives the parcel round
            // trip.
            if (mTime == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeLong(mTime);
            }
            dest.writeByte((byte) (mPastAllowed ? 1 : 0));
            dest.writeByte((byte) (mFutureAllowed ? 1 : 0));
            dest.writeByte((byte) (mAncientDateStyle ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Builder> CREATOR = new Creator<Builder>() {
            @Override
            public Builder createFromParcel(Parcel in) {
                return new Builder(in);
            }

            @Override
            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };

        public Builder setAncientDateStyle(boolean ancientDateStyle) {
            mAncientDateStyle = ancientDateStyle;
            return this;
        }

        public Builder setFutureAllowed(boolean futureAllowed) {
            mFutureAllowed = futureAllowed;
            return this;
        }

        public Builder setPastAllowed(boolean pastAllowed) {
            mPastAllowed = pastAllowed;
            return this;
        }
    }
}
