package com.syvafen.android.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

/**
 * The date picker dialog for Android 7.0 (API 24), whose calendar-mode DatePicker does not call
 * {@link DatePicker.OnDateChangedListener} when the day is picked: the dialog follows the picker's
 * date itself and hands it to the listener on "OK".
 */
public class DatePikerDialog24Impl extends DatePickerDialog {

    private boolean mUpdatingDate;

    public DatePikerDialog24Impl(Context context, int themeResId, OnDateSetListener listener,
                                 int year, int monthOfYear, int dayOfMonth) {
        super(context, themeResId, listener, year, monthOfYear, dayOfMonth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final DatePicker datePicker = getDatePicker();
        datePicker.init(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                (view, year, monthOfYear, dayOfMonth) -> {
                    if (mUpdatingDate) {
                        return;
                    }
                    mUpdatingDate = true;
                    try {
                        updateDate(year, monthOfYear, dayOfMonth);
                    } finally {
                        mUpdatingDate = false;
                    }
                });
    }
}
