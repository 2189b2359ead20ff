/*
 * FrameLayout that inflates a checkbox next to an info button. It reads its title from the "title"
 * styled attribute. Its Checkable behaviour and check-change listener are delegated to the inner
 * CheckBox. Taps on the info button are forwarded to an optional OnInfoClick listener.
 */
package com.syvafen.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalnorex.voiturelib.R;

public class CheckBoxInfoView extends FrameLayout implements Checkable {
    @BindView(R.id.checkbox_view)
    protected CheckBox mCheckBox;

    private OnInfoClick mOnInfoClick;

    public CheckBoxInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckBoxInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come before ButterKnife.bind, because binding looks up checkbox_view
        // among the views inflated here.
        LayoutInflater.from(context).inflate(R.layout.view_checkbox_info, this);
        ButterKnife.bind(this);

        // A missing title attribute gives null, which leaves the checkbox text empty. The
        // TypedArray is recycled once the title has been read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxInfoView, defStyleAttr, 0);

        String title = ta.getString(R.styleable.CheckBoxInfoView_title);

        ta.recycle();

        mCheckBox.setText(title);
    }

    @OnClick(R.id.checkbox_info_btn)
    protected void onActionClick() {
        // With no listener set, info taps do nothing.
        if (mOnInfoClick != null) mOnInfoClick.onInfoClick();
    }

    @Override
    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    @Override
    public void toggle() {
        mCheckBox.toggle();
    }

    /**
     * The listener is attached to the inner CheckBox, so its callback receives that CheckBox
     * rather than this view.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mCheckBox.setOnCheckedChangeListener(listener);
    }

    public void setOnInfoClick(OnInfoClick listener) {
        mOnInfoClick = listener;
    }

    public interface OnInfoClick {
        void onInfoClick();
    }
}
