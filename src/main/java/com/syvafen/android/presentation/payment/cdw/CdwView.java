/*
 * Shows one CdwItem as a vertical row with a title, an optional subtitle, a styled price and a
 * checkbox, and implements Checkable so a containing group can check it. The constructors inflate
 * the layout into this view and bind the four child fields; setCdw then fills them and keeps the
 * item for getCdw. Checked state lives in two places, the view's selected flag and the checkbox:
 * setChecked and toggle write the flag first and then copy it to the checkbox.
 */
package com.syvafen.android.presentation.payment.cdw;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvafen.android.R;
import com.syvafen.android.data.model.payment.CdwItem;

public class CdwView extends LinearLayout implements Checkable {

  @BindView(R.id.cdw_title) public TextView mTitle;
  @BindView(R.id.cdw_sub_title) public TextView mSubTitle;
  @BindView(R.id.cdw_price) public TextView mPrice;
  @BindView(R.id.cdw_checkbox) public CheckBox mCheckBox;

  private CdwItem mCdw;

  // region constructors
  public CdwView(Context context) {
    this(context, null);
  }

  public CdwView(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.cdwViewStyle);
  }

  public CdwView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setOrientation(VERTICAL);
    // Inflating with this as root attaches the layout's children here and returns this view
    // itself, so the bind call fills this class's own fields.
    View view = inflate(context, R.layout.view_cdw, this);
    ButterKnife.bind(view);
  }
  // endregion

  @Override
  public LayoutParams getLayoutParams() {
    // A fresh object is built on every call, with full width, wrapped height and margins on the
    // left, right and bottom only; the fragment passes it straight to addView.
    LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);

    int dimen = getResources().getDimensionPixelSize(R.dimen.rp_margin_16);
    params.setMargins(dimen, 0, dimen, dimen);
    return params;
  }

  public void setCdw(CdwItem cdw) {
    mCdw = cdw;
    // cdw must be non-null; a null or empty display price clears the price text.
    mPrice.setText(buildPriceSpannable(cdw.getDisplayPrice()));
    mTitle.setText(cdw.getTitle());
    if (cdw.getSubtitle() != null) {
      mSubTitle.setText(cdw.getSubtitle());
      mSubTitle.setVisibility(VISIBLE);
    } else {
      mSubTitle.setText(null);
      mSubTitle.setVisibility(GONE);
    }
  }

  public CdwItem getCdw() {
    return mCdw;
  }

  private SpannableStringBuilder buildPriceSpannable(String price) {
    if (TextUtils.isEmpty(price)) {
      return null;
    }
    String message = getContext().getString(R.string.rp_price_day, price);
    SpannableStringBuilder sb = new SpannableStringBuilder(message);
    // The span runs from index 0 through the first slash, inclusive; for a formatted message of
    // "10/day", indexOf is 2 and the styled part is "10/".
    int indexOf = message.indexOf("/");
    sb.setSpan(new TextAppearanceSpan(getContext(), R.style.PriceDay), 0, indexOf + 1,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return sb;
  }

  @Override public void setChecked(boolean checked) {
    setSelected(checked);
    mCheckBox.setChecked(isSelected());
  }

  /**
   * This reads only the checkbox. A direct setSelected call changes the selected flag but not this
   * result.
   */
  @Override public boolean isChecked() {
    return mCheckBox.isChecked();
  }

  @Override public void toggle() {
    setSelected(!isSelected());
    mCheckBox.setChecked(isSelected());
  }
}
