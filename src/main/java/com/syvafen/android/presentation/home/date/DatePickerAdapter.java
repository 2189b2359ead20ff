/*
 * Backs a two-page date pager: page 0 edits the start date and page 1 the end date, and each page
 * has a tab that shows the saved date. The saved dates live in mStartDate and mEndDate, and the
 * pickers are only edited copies of them. saveStartDate and saveEndDate copy a picker's value back
 * into the field and its tab, and updateDisplayDate pushes the fields out to both pickers and
 * tabs. When a date is null, the pickers fall back to defaults: the start is the next half hour
 * and the end is one hour after the start. saveState and restoreState carry the picker values in a
 * Bundle; restored values only reach pickers that are instantiated afterwards.
 */
package com.syvafen.android.presentation.home.date;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvafen.android.R;

import java.util.Calendar;
import java.util.Date;

/**
 * DatePickerAdapter
 * Manages data and display of 2 {@link DatePicker}.
 */
public class DatePickerAdapter extends PagerAdapter {
  /**
   * Tab title string resources, indexed by page position.
   */
  private int[] tabTitles = {R.string.home_screen_date_picker_start,
      R.string.home_screen_date_picker_end};
  private Context mContext;

  /**
   * Saved dates. Either may be null, which means nothing has been chosen yet; the tabs show null
   * as it is, while the pickers show defaults instead.
   */
  private Date mStartDate;
  private Date mEndDate;
  /**
   * These fields are set only once instantiateItem or getTabView has run for the page, so save and
   * update methods must check the picker or rely on that order.
   */
  private DatePicker mStartPicker;
  private DatePicker mEndPicker;
  private DateCustomTab mStartTab;
  private DateCustomTab mEndTab;
  private DatePicker.OnWrongDateCallback mOnWrongDateCallback;
  private LayoutInflater mLayoutInflater;

  DatePickerAdapter(Context context, Date startDate, Date endDate,
      DatePicker.OnWrongDateCallback onWrongDateCallback) {
    mContext = context;
    mStartDate = startDate;
    mEndDate = endDate;
    mLayoutInflater = LayoutInflater.from(mContext);
    mOnWrongDateCallback = onWrongDateCallback;
  }

  @NonNull
  @Override
  public Object instantiateItem(@NonNull ViewGroup collection, int position) {
    DatePicker picker = (DatePicker) mLayoutInflater.inflate(R.layout.layout_date_picker,
        collection,
        false);

    Date defaultStartDate = getDefaultStartDate();
    // The default end is derived from the real start when there is one, so an end page built after
    // a start was chosen is still one hour after it.
    Date defaultEndDate = getDefaultEndDate(mStartDate != null ? mStartDate : defaultStartDate);

    if (position == 0) {
      mStartPicker = picker;
      // Each page gets a fixed view id that depends on its position, not on the order in which
      // pages are built.
      mStartPicker.setId(R.id.picker_rental_start);
      mStartPicker.setDate(mStartDate != null ? mStartDate : defaultStartDate);
      mStartPicker.setOnWrongDateCallback(mOnWrongDateCallback);
    } else {
      mEndPicker = picker;
      mEndPicker.setId(R.id.picker_rental_end);
      mEndPicker.setIsEndPicker(true);
      // The end picker's minimum is the saved or default start date.
      mEndPicker.setMinDate(mStartDate != null ? mStartDate : defaultStartDate);
      mEndPicker.setDate(mEndDate != null ? mEndDate : defaultEndDate);
      mEndPicker.setOnWrongDateCallback(mOnWrongDateCallback);
    }
    collection.addView(picker);
    return picker;
  }

  @Override
  public int getCount() {
    return 2;
  }

  @Override
  public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
    // instantiateItem returns the page view itself as its key, so identity comparison is enough
    // here.
    return view == o;
  }

  /**
   * Position 0 gives the start tab and any other position the end tab. The tab is also stored,
   * because saveStartDate, saveEndDate, resetEndDate and updateDisplayDate update it later.
   */
  public View getTabView(int position) {
    DateCustomTab customTab = new DateCustomTab(mContext);
    customTab.setTitle(tabTitles[position]);
    if (position == 0) {
      customTab.setDate(mStartDate);
      mStartTab = customTab;
    } else {
      customTab.setDate(mEndDate);
      mEndTab = customTab;
    }
    return customTab;
  }

  /**
   * Save the date in start DP
   */
  public Date saveStartDate() {
    // Before the start page exists, nothing is read and the last saved date is returned. Once the
    // picker exists, its tab is updated too, so getTabView(0) must have been called by then.
    if (mStartPicker != null) {
      mStartDate = mStartPicker.getDate();
      mStartTab.setDate(mStartDate);
    }
    return mStartDate;
  }

  /**
   * Save the date in end DP
   */
  public Date saveEndDate() {
    if (mEndPicker != null) {
      mEndDate = mEndPicker.getDate();
      mEndTab.setDate(mEndDate);
    }
    return mEndDate;
  }

  /**
   * Get the date in end DP
   */
  public Date getEndDate() {

    // Reads the live picker value without saving it. The result is null until page 1 has been
    // instantiated.
    return mEndPicker != null ? mEndPicker.getDate() : null;
  }

  /**
   * Reset the end date
   * Set end date to null
   * Set end picker date to end default date
   * Set custom tab end date to null
   */
  public void resetEndDate() {
    // The end picker still shows a concrete time (start plus one hour) while the saved end and the
    // tab are cleared to null.
    mEndDate = null;
    mEndPicker.setDate(getDefaultEndDate(mStartDate));
    mEndTab.setDate(mEndDate);
  }

  /**
   * Rounds the current time up to the next half-hour mark and zeroes seconds and milliseconds. For
   * example, 10:12 becomes 10:30, and 10:45 becomes 11:00, because the minutes are set to 0 and
   * then an hour is added; at 23:45 the hour rolls over into the next day.
   */
  private Date getDefaultStartDate() {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date());
    if (calendar.get(Calendar.MINUTE) < 30) {
      calendar.set(Calendar.MINUTE, 30);
    } else {
      calendar.set(Calendar.MINUTE, 0);
      calendar.add(Calendar.HOUR, 1);
    }
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTime();
  }

  /**
   * Adds 60 minutes to the given start, so 10:30 gives 11:30. The input date is not changed,
   * because the work is done on a new Calendar.
   */
  private Date getDefaultEndDate(Date startDate) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(startDate);
    calendar.add(Calendar.MINUTE, 60);
    return calendar.getTime();
  }

  public void updateDisplayDate() {
    // Does nothing until both pages exist. It also writes to both tabs, so both tab views must
    // have been created.
    if (mStartPicker != null && mEndPicker != null) {
      mStartPicker.setDate(mStartDate);
      mStartTab.setDate(mStartDate);
      mEndPicker.setMinDate(mStartDate);
      mEndPicker.setDate(mEndDate);
      mEndTab.setDate(mEndDate);
    }
  }

  @Nullable
  @Override
  public Parcelable saveState() {
    Bundle bundle = new Bundle();
    // If either page has not been built, the Bundle is saved empty.
    if (mStartPicker != null && mEndPicker != null) {
      bundle.putSerializable("EXTRA_START_DATE", mStartPicker.getDate());
      bundle.putSerializable("EXTRA_END_DATE", mEndPicker.getDate());
    }
    return bundle;
  }

  @Override
  public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
    if (state != null) {
      Bundle bundle = (Bundle) state;
      // A missing key reads back as null. An empty Bundle therefore clears both saved dates, and
      // pickers built afterwards fall back to the defaults.
      mStartDate = (Date) bundle.getSerializable("EXTRA_START_DATE");
      mEndDate = (Date) bundle.getSerializable("EXTRA_END_DATE");
    }
  }
}
