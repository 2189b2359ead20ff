/*
 * A vertical header that inflates its own layout, binds three text views and shows a start time,
 * an end time and a distance. Start and end values go through formatDateTime, which joins a date
 * and a time and bolds the date. The distance string is parsed as HTML before it is shown.
 */
package com.syvafen.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnorex.voiturelib.R;

import butterknife.BindView;
import butterknife.ButterKnife;

public class OrderHeaderView extends LinearLayout {

  @BindView(R.id.order_summary_header_startTime)
  protected TextView mStartTimeView;
  @BindView(R.id.order_summary_header_endTime)
  protected TextView mEndTimeView;
  @BindView(R.id.order_summary_header_distance)
  protected TextView mDistanceView;


  public OrderHeaderView(final Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public OrderHeaderView(final Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Binding must come after inflation, because the bound ids exist only in the inflated layout.
    inflate(context, R.layout.order_summary_header_view, this);
    setOrientation(VERTICAL);
    ButterKnife.bind(this, this);
  }

  public void setStartTime(CharSequence date, CharSequence time) {
    mStartTimeView.setText(formatDateTime(date, time));
  }

  public void setEndTime(CharSequence date, CharSequence time) {
    mEndTimeView.setText(formatDateTime(date, time));
  }

  public void setDistance(String distance) {
    // A null or empty distance clears the field instead of being parsed.
    if (TextUtils.isEmpty(distance)) {
      mDistanceView.setText("");
    } else {
      mDistanceView.setText(Html.fromHtml(distance));
    }
  }

  /**
   * Example: date "Mon 3" and time "10:00" give a bold "Mon 3" followed by " - 10:00". The
   * separator appears only when both parts are non-empty, and two empty parts give an empty
   * string.
   */
  private CharSequence formatDateTime(CharSequence date, CharSequence time) {
    final SpannableStringBuilder ssb = new SpannableStringBuilder();
    if (!TextUtils.isEmpty(date)) {
      ssb.append(date);
      ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, date.length(), 0);
    }
    if (!TextUtils.isEmpty(time)) {
      if (!TextUtils.isEmpty(date)) {
        ssb.append(" - ");
      }
      ssb.append(time);
    }
    return ssb;
  }
}
