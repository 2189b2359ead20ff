/*
 * Tab view showing a title line and a value line for one date: setTitle fixes the label shown
 * while no date is set, and setDate puts the date's day in the title and its time in the value, or
 * for null restores the label and an empty-value string.
 */
package com.syvafen.android.presentation.home.date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvafen.android.R;
import com.syvafen.android.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateCustomTab extends LinearLayout {

    @BindView(R.id.title) protected TextView mTitle;
    @BindView(R.id.value) protected TextView mValue;

    /**
     * Kept so setDate(null) can put the label back after a date has replaced it; setTitle should
     * come first.
     */
    private int mTitleResId;

    public DateCustomTab(Context context) {
        this(context, null);
    }

    public DateCustomTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateCustomTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = inflate(context, R.layout.view_home_date_custom_tab, this);
        ButterKnife.bind(view);
        setOrientation(VERTICAL);
        setGravity(4);
        setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.date_picker_tab_min_width));
    }

    public void setTitle(int titleResId) {
        mTitleResId = titleResId;
        mTitle.setText(mTitleResId);
    }

    public void setDate(Date date) {
        if (date != null) {
            String title;

            // A date falling today shows the today string instead of weekday, day and month.
            if (android.text.format.DateUtils.isToday(date.getTime())) {
                title = getContext().getString(R.string.search_date_picker_today);
            } else {
                title = DateUtils.formatLocaleDate(getContext(), date, "EEE d MMM");
            }

            mTitle.setText(title);
            // HH is a 24-hour clock, so half past two in the afternoon shows as 14:30.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            mValue.setText(formatter.format(date));
        } else {
            mTitle.setText(mTitleResId);
            mValue.setText(R.string.search_date_picker_empty);
        }
    }
}
