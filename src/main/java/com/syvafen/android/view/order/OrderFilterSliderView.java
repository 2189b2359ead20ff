/*
 * Renders a maximum-price filter as a seek bar whose last position means no maximum. A label shows
 * the chosen price as currency, and the two end labels show the currency symbol once and twice.
 * bindSeekBar derives the minimum, step and bar range from the filter meta and sets the starting
 * position from the filter value, and onProgressChanged turns positions back into prices. mPrice
 * is the state read by getSelection and the label, and setCountryScope can later switch the
 * currency locale and refresh both labels.
 */
package com.syvafen.android.view.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvafen.android.R;
import com.syvafen.android.data.model.order.OrderFilter;
import com.syvafen.android.data.model.order.OrderFilterMeta;
import com.syvafen.android.util.LogUtil;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class OrderFilterSliderView extends OrderFilterView implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = LogUtil.makeLogTag(OrderFilterSliderView.class);
    /**
     * Currency formatter with no fraction digits; bindCurrencyLabels creates a default-locale one
     * if setCountryScope has not run yet.
     */
    private NumberFormat mCurrencyInstance;
    private Locale mCurrencyLocale;

    @BindView(R.id.orderFilterSliderLabel)
    protected TextView mLabelView;
    @BindView(R.id.orderFilterSliderMaxValue)
    protected TextView mMaxValueView;
    @BindView(R.id.orderFilterSliderMinValue)
    protected TextView mMinValueView;
    /**
     * Price at bar position 0; a position p stands for mMinValue + p * mStep.
     */
    private Integer mMinValue;
    /**
     * Selected maximum price; null means no maximum and matches the bar's last position.
     */
    private Integer mPrice;
    @BindView(R.id.orderFilterSliderSeekBar)
    protected SeekBar mSeekBar;
    private Integer mStep;

    public OrderFilterSliderView(Context context, OrderFilter filter) {
        super(context, filter);
    }

    public void setCountryScope(String countryScope) {
        // A country code builds a locale with no language, so the currency follows the country;
        // null falls back to the device default.
        mCurrencyLocale = countryScope != null ? new Locale("", countryScope) : Locale.getDefault();
        mCurrencyInstance = NumberFormat.getCurrencyInstance(mCurrencyLocale);
        mCurrencyInstance.setMaximumFractionDigits(0);
        bindCurrencyLabels();
        onPriceChanged();
    }

    @Override
    protected Bundle saveInstanceState() {
        Bundle bundle = new Bundle();
        // -1 stands for a null price because a Bundle int cannot be null, so a real price of -1
        // would restore as no maximum.
        bundle.putInt("OrderFilterSliderView.SELECTED_PRICE", mPrice == null ? -1 : mPrice);
        return bundle;
    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        int price = savedInstanceState.getInt("OrderFilterSliderView.SELECTED_PRICE", -1);
        if (price == -1) {
            mPrice = null;
            mSeekBar.setProgress(mSeekBar.getMax());
        } else {
            mPrice = price;
            // Converts the price back to a position, for example min 10, step 5 and price 35 give
            // (35 - 10) / 5 = 5. If the position changes, the listener recomputes mPrice from it,
            // so an off-step price such as 37 ends as 35.
            mSeekBar.setProgress((mPrice - mMinValue) / mStep);
        }

        onPriceChanged();
    }

    @Override
    protected Object getSelection() {
        return mPrice;
    }

    @Override
    public void reset() {
        super.reset();

        mPrice = null;
        mSeekBar.setProgress(mSeekBar.getMax());

        onPriceChanged();
    }

    @Override
    protected void addCustomView(LayoutInflater inflater, OrderFilter filter) {
        View view = inflater.inflate(R.layout.order_filter_slider_bar, this, false);
        // Binding against the inflated bar fills the @BindView fields, which bindCurrencyLabels
        // and bindSeekBar use next.
        ButterKnife.bind(this, view);

        bindCurrencyLabels();

        bindSeekBar(filter);

        // The listener is attached only after bindSeekBar, so its initial setProgress calls cannot
        // overwrite the mPrice parsed from the filter value.
        mSeekBar.setOnSeekBarChangeListener(this);

        addView(view);
    }

    /**
     * The symbol is localized with mCurrencyLocale when it is set, and with the default locale
     * otherwise.
     */
    @SuppressLint("SetTextI18n")
    private void bindCurrencyLabels() {
        if (mCurrencyInstance == null) {
            mCurrencyInstance = NumberFormat.getCurrencyInstance();
            mCurrencyInstance.setMaximumFractionDigits(0);
        }

        final Currency currency = mCurrencyInstance.getCurrency();

        final String currencySymbol = currency.getSymbol(mCurrencyLocale != null ? mCurrencyLocale : Locale.getDefault());

        mMinValueView.setText(currencySymbol);
        mMaxValueView.setText(currencySymbol + currencySymbol);
    }

    private void bindSeekBar(OrderFilter filter) {
        final OrderFilterMeta meta = filter.getMeta();
        // Without complete meta the bar keeps its existing max, and prices map one to one onto
        // positions starting at 0.
        if (meta == null || meta.getMaxValue() == null
                || meta.getStep() == null || meta.getMinValue() == null) {
            mMinValue = 0;
            mStep = 1;
        } else {
            final Integer maxValue = meta.getMaxValue();
            final Integer step = meta.getStep();
            mMinValue = meta.getMinValue();
            // A step below 1 is raised to 1, which keeps every division by mStep from dividing by
            // zero. For example, min 0, max 500 and step 50 give a bar max of 10.
            mStep = Math.max(step, 1);
            mSeekBar.setMax((maxValue - mMinValue) / mStep);
        }

        final String value = filter.getValue();
        // Only an all-digit string is parsed, so negative or decimal values fall back to no
        // maximum at the last position.
        if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
            mPrice = Integer.parseInt(value);
            int progress = (mPrice - mMinValue) / mStep;
            mSeekBar.setProgress(progress);
        } else {
            mPrice = null;
            mSeekBar.setProgress(mSeekBar.getMax());
        }

        onPriceChanged();
    }

    /**
     * Reads mPrice and mCurrencyInstance, so it must run after either one changes to keep the
     * label current.
     */
    private void onPriceChanged() {
        Resources resources = mLabelView.getResources();
        if (mPrice == null) {
            mLabelView.setText(resources.getString(R.string.rental_filter_no_max_price_label));
        } else {
            mLabelView.setText(resources.getString(R.string.rental_filter_max_price_label,
                    mCurrencyInstance.format(mPrice)));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Maps a position to a price, for example min 0, step 50 and progress 3 give 150. It also runs
     * for programmatic setProgress calls, not only for drags.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The last position of the bar means no maximum price
        if (progress == seekBar.getMax()) {
            mPrice = null;
        } else {
            mPrice = mMinValue + (progress * mStep);
        }

        onPriceChanged();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
