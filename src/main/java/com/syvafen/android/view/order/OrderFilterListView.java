/*
 * Renders an order filter as a list of checkable rows, one per filter value, in single-choice or
 * multiple-choice mode, with an optional icon loaded from each value's URL. addCustomView builds
 * the rows and reads the filter's multiple flag and its meta. onClick keeps the check marks
 * consistent with the mode and, when an explicit-choice key exists, records that the user chose.
 * Each row stores its value string as its tag, and the state, selection and reset overrides all
 * use that tag as their key or result.
 */
package com.syvafen.android.view.order;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.syvafen.android.R;
import com.syvafen.android.data.model.order.OrderFilter;
import com.syvafen.android.data.model.order.OrderFilterMeta;
import com.syvafen.android.data.model.order.OrderFilterValue;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.view.CheckedTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class OrderFilterListView extends OrderFilterView implements View.OnClickListener {
    private static final String TAG = LogUtil.makeLogTag(OrderFilterListView.class);
    private LinearLayout mInnerView;
    /**
     * True when rows act as checkboxes and several may be checked; false means radio-style rows,
     * where a click unchecks the others.
     */
    private boolean mIsMultiple;

    public OrderFilterListView(Context context, OrderFilter filter) {
        super(context, filter);
    }

    @Override
    protected void addCustomView(LayoutInflater inflater, OrderFilter filter) {
        // Boolean.TRUE.equals treats a null multiple flag as false.
        mIsMultiple = Boolean.TRUE.equals(filter.getMultiple());

        mInnerView = (LinearLayout) inflater.inflate(R.layout.order_filter_list_bar, this, false);
        final LinearLayout barLayout = mInnerView;

        final List<OrderFilterValue> values = filter.getValues();
        // With no values the method returns before setting the explicit choice or attaching the
        // bar, so mInnerView exists but holds no rows and is never added.
        if (values == null || values.isEmpty()) {
            return;
        }

        // A single value is shown as a checkbox, because in single mode a click never unchecks the
        // clicked row, so a lone row could never be cleared.
        if (!mIsMultiple && values.size() == 1) {
            mIsMultiple = true;
        }

        for (final OrderFilterValue value : values) {
            // Resolves the platform's multiple-choice or single-choice indicator from the current
            // theme, so the check mark matches the mode.
            Drawable checkMarkDrawable = getCheckMarkDrawable(mIsMultiple
                    ? android.R.attr.listChoiceIndicatorMultiple
                    : android.R.attr.listChoiceIndicatorSingle);
            CheckedTextView listItemView = (CheckedTextView) inflater.inflate(R.layout.order_filter_list_item, barLayout, false);
            listItemView.setTag(value.getValue());
            listItemView.setTitle(value.getLocalizedLabel());
            listItemView.setChecked(value.getSelected());
            listItemView.setCheckMarkDrawable(checkMarkDrawable);
            listItemView.setOnClickListener(this);

            barLayout.addView(listItemView);

            // Rows whose value has an icon URL load it asynchronously and place the bitmap to the
            // left of the title, with small padding.
            if (!TextUtils.isEmpty(value.getIconUrl())) {
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        final BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                        listItemView.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.pad_small));
                        listItemView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };

                // Picasso holds Target objects weakly, so storing the anonymous target as a keyed
                // tag on the row keeps it reachable until the bitmap arrives.
                listItemView.setTag(R.id.orderFilterListItem, target);
                Picasso.get().load(value.getIconUrl()).into(target);
            }
        }

        // A non-null onlyResponsiveExplicitChoice flag in the meta is passed to setExplicitChoice,
        // which seeds the state that getSelection and onClick check.
        final OrderFilterMeta meta = filter.getMeta();
        if (meta != null) {
            final Boolean onlyResponsiveExplicitChoice = meta.getOnlyResponsiveExplicitChoice();
            if (onlyResponsiveExplicitChoice != null) {
                setExplicitChoice(onlyResponsiveExplicitChoice);
            }
        }

        addView(barLayout);
    }

    /**
     * Resolves the theme attribute with resolveRefs set to true, then loads the drawable resource
     * it points to.
     */
    private Drawable getCheckMarkDrawable(int id) {
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(id, outValue, true);

        return ContextCompat.getDrawable(getContext(), outValue.resourceId);
    }

    /**
     * Saves each row's checked state under its tag. Rows with equal tags share one key, and the
     * last row wins.
     */
    @Override
    protected Bundle saveInstanceState() {
        Bundle bundle = new Bundle();
        for (int i = 0; i < mInnerView.getChildCount(); ++i) {
            final CheckedTextView child = (CheckedTextView) mInnerView.getChildAt(i);
            bundle.putBoolean((String) child.getTag(), child.isChecked());
        }
        return bundle;
    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {
        // A null bundle leaves the rows unchanged. Otherwise a row whose tag is missing from the
        // bundle becomes unchecked.
        if (savedInstanceState == null) {
            return;
        }

        for (int i = 0; i < mInnerView.getChildCount(); ++i) {
            final CheckedTextView child = (CheckedTextView) mInnerView.getChildAt(i);
            child.setChecked(savedInstanceState.getBoolean((String) child.getTag(), false));
        }
    }

    /**
     * Returns null while an explicit-choice key exists but no explicit choice has been made. In
     * multiple mode the result is the list of checked tags, or null if none is checked. In single
     * mode it is the tag of the first checked row, or null.
     */
    @Override
    protected Object getSelection() {
        if (hasExplicitChoiceKey() && !isExplicitChoice()) {
            return null;
        }

        if (mIsMultiple) {
            List<String> checked = null;
            for (int i = 0; i < mInnerView.getChildCount(); ++i) {
                final CheckedTextView child = (CheckedTextView) mInnerView.getChildAt(i);
                if (!child.isChecked()) {
                    continue;
                }

                if (checked == null) {
                    checked = new ArrayList<>();
                }

                checked.add((String) child.getTag());
            }
            return checked;
        }

        for (int i = 0; i < mInnerView.getChildCount(); ++i) {
            final CheckedTextView child = (CheckedTextView) mInnerView.getChildAt(i);
            if (child.isChecked()) {
                return child.getTag();
            }
        }
        return null;
    }

    @Override
    public void reset() {
        super.reset();

        // Checks the row with a null tag and unchecks every other checked row.
        for (int i = 0; i < mInnerView.getChildCount(); ++i) {
            final CheckedTextView child = (CheckedTextView) mInnerView.getChildAt(i);
            if (child.getTag() == null) {
                child.setChecked(true);
            } else if (child.isChecked()) {
                child.setChecked(false);
            }
        }
    }

    /**
     * A click marks the choice as explicit first, when the key exists, so a later getSelection
     * returns the checked rows instead of null. In single mode the clicked row is checked even if
     * it already was, and every other checked row is cleared.
     */
    @Override
    public void onClick(View v) {
        if (hasExplicitChoiceKey()) {
            setExplicitChoice(true);
        }

        if (mIsMultiple) {
            ((CheckedTextView) v).toggle();
            return;
        }

        for (int i = 0; i < mInnerView.getChildCount(); ++i) {
            final CheckedTextView child = (CheckedTextView) mInnerView.getChildAt(i);
            if (v.equals(child)) {
                child.setChecked(true);
            } else if (child.isChecked()) {
                child.setChecked(false);
            }
        }
    }
}
