/*
 * Connects DatePicker's three number-picker fields (day, hour and minute) to views in its layout,
 * and disconnects them again. The constructor fails if any of the three ids is missing or has the
 * wrong view type. unbind nulls the fields and drops the target, so a second unbind throws
 * IllegalStateException.
 */
package com.syvafen.android.presentation.home.date;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.shawnlin.numberpicker.NumberPicker;

public class DatePicker_ViewBinding implements Unbinder {
  private DatePicker target;

  @UiThread
  public DatePicker_ViewBinding(DatePicker target, View source) {
    this.target = target;

    target.mDayPicker = Utils.findRequiredViewAsType(source, R.id.day_picker, "field 'mDayPicker'", NumberPicker.class);
    target.mHourPicker = Utils.findRequiredViewAsType(source, R.id.hour_picker, "field 'mHourPicker'", NumberPicker.class);
    target.mMinutePicker = Utils.findRequiredViewAsType(source, R.id.minute_picker, "field 'mMinutePicker'", NumberPicker.class);
  }

  @Override
  public void unbind() {
    DatePicker target = this.target;
    // Clearing target first makes repeat calls fail fast instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDayPicker = null;
    target.mHourPicker = null;
    target.mMinutePicker = null;
  }
}
