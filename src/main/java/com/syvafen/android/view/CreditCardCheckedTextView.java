package com.syvafen.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link CheckedTextView} showing a card number of which only the first 6 and the last 2 digits
 * are known, the others masked: "1234 56•• •••• ••78".
 */
public class CreditCardCheckedTextView extends CheckedTextView {

    private static final int CARD_NUMBER_LENGTH = 16;
    private static final char MASK = '\u2022';

    private String mFirst6Digits = "";
    private String mLast2Digits = "";

    public CreditCardCheckedTextView(Context context) {
        super(context);
    }

    public CreditCardCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreditCardCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFirst6Digits(String first6Digits) {
        mFirst6Digits = first6Digits == null ? "" : first6Digits;
        bindNumber();
    }

    public void setLast2Digits(String last2Digits) {
        mLast2Digits = last2Digits == null ? "" : last2Digits;
        bindNumber();
    }

    private void bindNumber() {
        final StringBuilder digits = new StringBuilder(mFirst6Digits);
        final int masked = CARD_NUMBER_LENGTH - mFirst6Digits.length() - mLast2Digits.length();
        for (int i = 0; i < masked; i++) {
            digits.append(MASK);
        }
        digits.append(mLast2Digits);

        final StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                grouped.append(' ');
            }
            grouped.append(digits.charAt(i));
        }
        setTitle(grouped);
    }
}
