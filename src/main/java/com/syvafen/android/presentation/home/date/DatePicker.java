/*
 * Lets the user pick a date-time on three wheels: a day offset from 0 to 180, an hour from 0 to
 * 23, and a minute limited to 00 or 30. getDate builds a Date counted from today, adding
 * mDeltaDays on an end picker, and setDate does the reverse relative to mMinDate. Every wheel
 * change runs checkDate, which snaps a too-early value back to the minimum and reports it through
 * OnWrongDateCallback. setIsEndPicker must come before setMinDate, which reads the flag.
 */
package com.syvafen.android.presentation.home.date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvafen.android.R;
import com.syvafen.android.util.DateUtils;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class DatePicker extends LinearLayout {

    /**
     * Captured once at construction; past-date checks compare against this moment, not the current
     * time.
     */
    private final Date mToday;
    private Date mMinDate;
    private int mDeltaDays;
    private boolean mIsEndPicker;

    @BindView(R.id.day_picker) protected NumberPicker mDayPicker;
    @BindView(R.id.hour_picker) protected NumberPicker mHourPicker;
    @BindView(R.id.minute_picker) protected NumberPicker mMinutePicker;

    private OnWrongDateCallback mOnWrongDateCallback;

    public DatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mToday = new Date();
        mMinDate = mToday;
        View view = inflate(context, R.layout.view_home_date_picker, this);
        ButterKnife.bind(view);
        setOrientation(HORIZONTAL);
        setWeightSum(5);
        initDayPicker();
        mHourPicker.setMinValue(00);
        mHourPicker.setMaxValue(23);
        mHourPicker.setWheelItemCount(5);
        mHourPicker.setWrapSelectorWheel(true);
        mHourPicker.setOnValueChangedListener((picker, oldVal, newVal) -> checkDate(picker));
        String[] NUMBER_PICKER_MINUTE = {"00", "30"};
        mMinutePicker.setMinValue(0);
        mMinutePicker.setValue(0);
        mMinutePicker.setWheelItemCount(5);
        mMinutePicker.setMaxValue(NUMBER_PICKER_MINUTE.length - 1);
        mMinutePicker.setDisplayedValues(NUMBER_PICKER_MINUTE);
        mMinutePicker.setOnValueChangedListener((picker, oldVal, newVal) -> checkDate(picker));
    }

    private void initDayPicker() {
        mDayPicker.setValue(0);
        mDayPicker.setMinValue(0);
        mDayPicker.setMaxValue(180);
        mDayPicker.setWheelItemCount(5);
        // No wrapping, so the wheel cannot roll from day 180 back to day 0.
        mDayPicker.setWrapSelectorWheel(false);
        mDayPicker.setFormatter(value -> {
            Calendar cal = Calendar.getInstance();
            // Matches getDate's day arithmetic, so an end wheel at offset 0 shows the minimum
            // date's day.
            cal.add(Calendar.DATE, mIsEndPicker ? value + mDeltaDays : value);
            Date date = cal.getTime();
            if (android.text.format.DateUtils.isToday(date.getTime())) {
                return getContext().getString(R.string.search_date_picker_today);
            } else {
                return DateUtils.formatLocaleDate(getContext(), date, "EEE d MMM");
            }
        });
        mDayPicker.setOnValueChangedListener((picker, oldVal, newVal) -> checkDate(picker));
    }

    private void checkDate(NumberPicker picker) {

        // 00:00 is never kept: the minute wheel moves to 30, so a midnight choice becomes 00:30.
        if (mHourPicker.getValue() == 0 && mMinutePicker.getValue() == 0) {
            mMinutePicker.setValue(1);
        }

        Date date = getDate();
        // A start picker earlier than construction time is reset to the minimum and reported as a
        // past date.
        if (date.before(mToday) && !mIsEndPicker) {
            setDate(mMinDate);
            if (mOnWrongDateCallback != null) {
                mOnWrongDateCallback.onPastDate();
            }
        } else if (mIsEndPicker && picker.equals(mDayPicker) && date.before(mMinDate) && DateUtils.isSameDay(date, mMinDate)) {
            // Reached when the end day wheel lands on the minimum's day at an earlier time; it
            // snaps to the minimum without a message.
            setDate(mMinDate);
        } else if (date.before(mMinDate)) {
            // Any other value before the minimum, on either picker, is reset and reported as an
            // end before the start.
            setDate(mMinDate);
            if (mOnWrongDateCallback != null) {
                mOnWrongDateCallback.onEndDateBeforeStartDate();
            }
        }
    }

    public Date getDate() {
        Calendar cal = Calendar.getInstance();
        // E.g. with mDeltaDays 2 on an end picker, offset 3 gives the day five days from today.
        cal.add(Calendar.DATE, mIsEndPicker ? mDayPicker.getValue() + mDeltaDays : mDayPicker.getValue());
        cal.set(Calendar.HOUR_OF_DAY, mHourPicker.getValue());
        cal.set(Calendar.MINUTE, mMinutePicker.getValue() == 0 ? 0 : 30);
        // Zeroed as in setMinDate, so a wheel value equal to the minimum does not compare as
        // before it.
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public void setIsEndPicker(boolean isEndPicker) {
        mIsEndPicker = isEndPicker;
    }

    public void setMinDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // The end minimum lies 30 minutes after the given date, e.g. a start at 14:00 makes 14:30
        // the earliest end.
        if (mIsEndPicker) {
            cal.add(Calendar.MINUTE, 30);
        }

        mMinDate = cal.getTime();
        mDeltaDays = (int) DateUtils.daysOfYearsBetween(mToday, mMinDate);
        // Resets the day wheel to offset 0, which on an end picker now means the minimum's day.
        initDayPicker();
    }

    public void setDate(Date date) {
        // Null, or a date before the minimum, leaves the wheels unchanged.
        if (date == null || date.before(mMinDate)) {
            return;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int days = (int) DateUtils.daysOfYearsBetween(mMinDate, date);
        mDayPicker.setValue(days);
        mHourPicker.setValue(cal.get(Calendar.HOUR_OF_DAY));
        // Any minute other than 0 selects 30, e.g. 14:15 shows as 14:30.
        mMinutePicker.setValue(cal.get(Calendar.MINUTE) == 0 ? 0 : 1);
    }

    public void setOnWrongDateCallback(OnWrongDateCallback callback) {
        mOnWrongDateCallback = callback;
    }

    /**
     * Both are optional; checkDate skips them when no callback is set.
     */
    public interface OnWrongDateCallback {
        void onEndDateBeforeStartDate();
        void onPastDate();
    }
}
