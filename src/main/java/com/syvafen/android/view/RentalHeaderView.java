/*
 * Vertical header for a rental summary: it inflates six text views and offers one setter for each
 * field. The car title and the owner cut hide themselves when empty. Start and end times join a
 * bold date and a plain time with a dash. The distance string is parsed as HTML.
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

public class RentalHeaderView extends LinearLayout {

    protected TextView mCarTitleView;

    protected TextView mStartTimeView;

    protected TextView mEndTimeView;

    protected TextView mDistanceView;

    protected TextView mPriceView;

    protected TextView mOwnerCutView;

    public RentalHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RentalHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        inflate(context, R.layout.view_rental_header, this);

        mCarTitleView = (TextView) findViewById(R.id.rental_car_title);
        mStartTimeView = (TextView) findViewById(R.id.rental_start_time);
        mEndTimeView = (TextView) findViewById(R.id.rental_end_time);
        mDistanceView = (TextView) findViewById(R.id.rental_distance);
        mPriceView = (TextView) findViewById(R.id.rental_price);
        mOwnerCutView = (TextView) findViewById(R.id.rental_owner_cut);
    }

    public void setCarTitle(CharSequence title) {
        mCarTitleView.setText(title);
        // Null or empty text hides the view, so the layout closes up around it.
        mCarTitleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    public void setStartTime(CharSequence shortDate, CharSequence time) {
        mStartTimeView.setText(formatDateTime(shortDate, time));
    }

    public void setEndTime(CharSequence shortDate, CharSequence time) {
        mEndTimeView.setText(formatDateTime(shortDate, time));
    }

    public void setDistance(String distanceVal) {
        // distanceVal is parsed as HTML, so markup in it is rendered rather than shown.
        mDistanceView.setText(Html.fromHtml(distanceVal));
    }

    public void setPrice(CharSequence price) {
        mPriceView.setText(price);
    }

    public void setOwnerCut(CharSequence ownerCut) {
        mOwnerCutView.setText(ownerCut);
        // Hidden when empty, like the title.
        mOwnerCutView.setVisibility(TextUtils.isEmpty(ownerCut) ? GONE : VISIBLE);
    }

    private CharSequence formatDateTime(CharSequence shortDate, CharSequence time) {
        // shortDate must not be null, since its length is read; with a 5-character date, the bold
        // span covers indices 0 to 5, and " - " plus the time follow unstyled.
        final SpannableStringBuilder builder = new SpannableStringBuilder(shortDate);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, shortDate.length(), 0);
        builder.append(" - ").append(time);
        return builder;
    }

}
