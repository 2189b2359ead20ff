/*
 * A titled spinner with a progress indicator, built from its own layout, which is inflated in the
 * constructor. Most public methods forward straight to the inner Spinner, so callers can treat
 * this view much like the spinner itself.
 */
package com.syvafen.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalnorex.voiturelib.R;

public class EstimatorSpinner extends ConstraintLayout {
    @BindView(android.R.id.text1)
    protected TextView mTitle;
    @BindView(R.id.spinner)
    protected Spinner mSpinner;
    @BindView(R.id.progress_bar)
    protected ProgressBar mProgressBar;

    public EstimatorSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EstimatorSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation and binding must come before the attribute read below, because mTitle is used
        // right after it. A missing title attribute gives null text.
        initView(context);
        final TypedArray a = context.obtainStyledAttributes(attrs,
                com.zalnorex.voiturelib.R.styleable.EstimatorSpinner, defStyleAttr, 0);
        String title = a.getString(R.styleable.EstimatorSpinner_title);
        a.recycle();
        mTitle.setText(title);
    }

    private void initView(Context context) {
        View view = inflate(context, R.layout.view_estimator_spinner, this);
        ButterKnife.bind(view);
    }

    /**
     * For int arguments this overload is chosen over View.setTag(Object) without boxing, so the
     * tag lands on the inner spinner, not on this layout.
     */
    public void setTag(int tag) {
        mSpinner.setTag(tag);
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's space, so constrained neighbours do not move when
     * loading ends.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            mProgressBar.setVisibility(VISIBLE);
        } else {
            mProgressBar.setVisibility(INVISIBLE);
        }
    }

    public void setAdapter(SpinnerAdapter adapter) {
        mSpinner.setAdapter(adapter);
    }

    /**
     * The boolean is passed unchanged to Spinner.setSelection as its animate flag.
     */
    public void setSelection(int position, boolean b) {
        mSpinner.setSelection(position, b);
    }

    public Object getSelectedItem() {
        return mSpinner.getSelectedItem();
    }

    public void setTitle(int title) {
        mTitle.setText(title);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mSpinner.setOnItemSelectedListener(listener);
    }
}
