package com.syvafen.android.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Currency;
import java.util.Locale;

/**
 * A {@link NumberEditText} for an amount of money: the number is followed by the currency symbol
 * of the device's locale.
 */
public class CurrencyEditText extends NumberEditText {

    public CurrencyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCurrencySuffix();
    }

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCurrencySuffix();
    }

    private void setCurrencySuffix() {
        try {
            setSuffix(Currency.getInstance(Locale.getDefault()).getSymbol());
        } catch (IllegalArgumentException e) {
            // A locale without a country has no currency: the number stays alone.
        }
    }
}
