/*
 * An edit text for numbers that reformats its content with locale grouping as the user types, and
 * paints a unit suffix inside its right edge. A TextWatcher hands each change to NumberFormatter,
 * which strips grouping, parses, reformats with exactly the typed fraction digits and moves the
 * cursor by the change in length. The suffix's measured width is added to the right compound
 * padding so the text never runs under it. getNumber parses the current text back into a Number.
 */
package com.syvafen.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.util.MeasurementSystem;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberEditText extends AppCompatEditText {

    private int mSuffixPadding;
    /**
     * Starts as the SI label until setSuffix replaces it.
     */
    private String mSuffix = MeasurementSystem.SI.getLabel();
    private float mSuffixWidth;

    private NumberFormatter mNumberFormatter;

    public NumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public NumberEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        final TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.NumberEditText, defStyleAttr, 0);

        setSuffixPadding(a.getDimensionPixelOffset(R.styleable.NumberEditText_suffixPadding, 0));

        a.recycle();
        Locale l = getResources().getConfiguration().locale;
        mNumberFormatter = new NumberFormatter(l);
        // The watcher is run once on the initial text before it is registered, so text from the
        // layout is formatted too. That first pass also moves the cursor to the end.
        NumberTextWatcher numberTextWatcher = new NumberTextWatcher(mNumberFormatter, this);
        numberTextWatcher.afterTextChanged(getText());
        addTextChangedListener(numberTextWatcher);
    }

    public void setSuffix(String suffix) {
        mSuffix = suffix;
        // requestLayout leads to onLayout, which remeasures the suffix width used for both padding
        // and drawing.
        requestLayout();
    }

    private void setSuffixPadding(int suffixPadding) {
        mSuffixPadding = suffixPadding;
        requestLayout();
    }

    /**
     * Reserving the padding plus the suffix width makes the editable area stop before the suffix.
     * The width is 0 until the first onLayout.
     */
    @Override
    public int getCompoundPaddingRight() {
        return (int) (getPaddingRight() + mSuffixPadding + mSuffixWidth);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        mSuffixWidth = getPaint().measureText(mSuffix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int scrollX = getScrollX();

        final int right = getRight();
        final int left = getLeft();

        canvas.save();
        // Moves the origin to the suffix's left edge inside the right padding. scrollX is added
        // back so the suffix stays fixed while the text scrolls horizontally.
        canvas.translate(scrollX + right - left - getPaddingRight() - mSuffixWidth, 0f);
        canvas.drawText(mSuffix, 0, mSuffix.length(), 0, getBaseline(), getPaint());
        canvas.restore();
    }

    @Nullable
    public Number getNumber() {
        return mNumberFormatter.getNumber(getText());
    }

    private static class NumberFormatter {

        private static final String TAG = LogUtil.makeLogTag(NumberFormatter.class);
        private final String mGroupingSeparator, mDecimalSeparator;
        private final NumberFormat mDecimalFormat;

        /**
         * Only the first format puts the cursor at the end; later formats keep it relative to
         * where the user was editing.
         */
        private boolean mFirstFormat = true;

        public NumberFormatter(Locale locale) {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);

            mDecimalFormat = NumberFormat.getInstance(locale);
            mGroupingSeparator = String.valueOf(symbols.getGroupingSeparator());
            mDecimalSeparator = String.valueOf(symbols.getDecimalSeparator());
        }

        public void formatEditText(EditText editText, Editable s) {
            try {
                int oldLength = editText.getText().length();
                String plainText = plainText(s);
                Number number = mDecimalFormat.parse(plainText);
                // Keeps exactly the fraction digits that were typed, zeros included.
                int separatorIndex = plainText.indexOf(mDecimalSeparator);
                // Example in an English locale: in "1234.5" the separator is at index 4, giving 6
                // - 4 - 1 = 1 fraction digit and the text "1,234.5".
                int fractionDigits = separatorIndex < 0
                        ? 0 : plainText.length() - separatorIndex - mDecimalSeparator.length();
                mDecimalFormat.setMinimumFractionDigits(fractionDigits);
                mDecimalFormat.setMaximumFractionDigits(fractionDigits);

                int selectionIndex = editText.getSelectionStart();
                // setText fires the watcher again; its reentry flag makes that nested call return
                // at once.
                editText.setText(mDecimalFormat.format(number));
                if (mFirstFormat) {
                    mFirstFormat = false;
                    editText.setSelection(editText.getText().length());
                } else {
                    int newLength = editText.getText().length();
                    // The cursor moves by the change in length, then is clamped to the new text.
                    // In the example above the text grows from 6 to 7 characters, so a cursor at 6
                    // moves to 7.
                    selectionIndex += Math.max(0, newLength) - oldLength;
                    selectionIndex = Math.max(0, selectionIndex);
                    selectionIndex = Math.min(selectionIndex, editText.getText().length());
                    editText.setSelection(selectionIndex);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage(), e);
            }
        }

        public boolean canFormat(Editable s) {
            String str = String.valueOf(s);
            // Formatting is put off while the text ends in a separator. Reformatting "12." would
            // give zero fraction digits and drop the point, so a fraction could never be typed.
            return !str.endsWith(mDecimalSeparator) && !str.endsWith(".");
        }

        /**
         * Grouping is removed first, and any remaining "." becomes the locale decimal separator.
         * So where grouping is another symbol, a typed period still acts as the decimal point, and
         * where "." is the grouping separator it is simply removed.
         */
        public String plainText(Editable editable) {
            return editable.toString()
                    .replace(mGroupingSeparator, "")
                    .replace(".", mDecimalSeparator);
        }

        /**
         * Returns null when the text cannot be parsed, for example when it is empty.
         */
        @Nullable
        public Number getNumber(Editable editable) {
            try {
                String plainText = plainText(editable);
                return mDecimalFormat.parse(plainText);
            } catch (Exception e) {
                return null;
            }
        }
    }

    private static class NumberTextWatcher implements TextWatcher {

        private final NumberFormatter mNumberFormatter;
        private final EditText mEditText;

        /**
         * Guards against the nested callback caused by formatEditText's own setText.
         */
        private boolean mIsInAfterTextChanged;

        public NumberTextWatcher(NumberFormatter numberFormatter, EditText editText) {
            mNumberFormatter = numberFormatter;
            mEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Unused
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Unused
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mIsInAfterTextChanged) return;
            // Empty text is left alone so the field can be cleared.
            if (TextUtils.isEmpty(s)) return;
            if (!mNumberFormatter.canFormat(s)) return;
            mIsInAfterTextChanged = true;
            mNumberFormatter.formatEditText(mEditText, s);
            mIsInAfterTextChanged = false;
        }
    }
}
