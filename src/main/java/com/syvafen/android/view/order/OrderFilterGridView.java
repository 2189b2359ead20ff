/*
 * Renders an order filter as a grid of selectable items, one per filter value, each with a
 * car-type icon chosen from the value string and the value's localized label. addCustomView builds
 * the grid, and each item keeps its value string as its tag. That tag is the key for saving and
 * restoring state, the result of getSelection and the test in reset. Selection lives only in the
 * items' selected flags, so mGridLayout must be built before any other override runs.
 */
package com.syvafen.android.view.order;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.syvafen.android.R;
import com.syvafen.android.data.model.order.OrderFilter;
import com.syvafen.android.data.model.order.OrderFilterValue;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.view.OrderFilterGridItemView;

import java.util.ArrayList;
import java.util.List;

public class OrderFilterGridView extends OrderFilterView {
    private static final String TAG = LogUtil.makeLogTag(OrderFilterGridView.class);
    /**
     * Container of the item views; every override walks its children and casts each one to
     * OrderFilterGridItemView.
     */
    private ViewGroup mGridLayout;

    public OrderFilterGridView(Context context, OrderFilter filter) {
        super(context, filter);
    }

    @Override
    protected void addCustomView(LayoutInflater inflater, OrderFilter filter) {
        // Inflated with attachToRoot false so the bar can be filled with items before addView
        // attaches it to this view.
        mGridLayout = (ViewGroup) inflater.inflate(R.layout.order_filter_grid_bar, this, false);
        ViewGroup barLayout = mGridLayout;

        bindGridLayoutBar(inflater, barLayout, filter);

        addView(barLayout);
    }

    private void bindGridLayoutBar(LayoutInflater inflater, ViewGroup barLayout, OrderFilter filter) {
        List<OrderFilterValue> values = filter.getValues();
        // A null or empty value list leaves the bar without items, so the later loops see zero
        // children and getSelection returns null.
        if (values == null || values.isEmpty()) {
            return;
        }

        for (OrderFilterValue value : values) {
            // Unknown or null values give 0, which setCompoundDrawablesWithIntrinsicBounds treats
            // as no top icon.
            int topDrawableResId = getDrawable(value.getValue());
            OrderFilterGridItemView itemView = (OrderFilterGridItemView) inflater.inflate(R.layout.order_filter_grid_item, barLayout, false);
            itemView.setCompoundDrawablesWithIntrinsicBounds(0, topDrawableResId, 0, 0);
            itemView.setText(value.getLocalizedLabel());
            itemView.setSelected(value.getSelected());
            // The tag carries the raw value string, which saveInstanceState uses as its key and
            // getSelection returns as the selected value.
            itemView.setTag(value.getValue());
            barLayout.addView(itemView);
        }
    }

    /**
     * Maps a known value such as "campervan" to its drawable resource, and returns 0 for null or
     * any other string.
     */
    private int getDrawable(String value) {
        if (value == null) {
            return 0;
        }
        switch (value) {
            case "antique":
                return R.drawable.car_type_antique;
            case "cabriolet":
                return R.drawable.car_type_cabriolet;
            case "campervan":
                return R.drawable.car_type_camping_car;
            case "city":
                return R.drawable.car_type_city;
            case "coupe":
                return R.drawable.car_type_coupe;
            case "family":
                return R.drawable.car_type_family;
            case "four_four":
                return R.drawable.car_type_four_four;
            case "minibus":
                return R.drawable.car_type_minibus;
            case "sedan":
                return R.drawable.car_type_sedan;
            case "utility":
                return R.drawable.car_type_utility;
            default:
                return 0;
        }
    }

    /**
     * Stores one boolean per item keyed by its tag, for example {"sedan": true, "city": false}.
     * Items with equal tags share one key, and the later item overwrites the earlier one.
     */
    @Override
    protected Bundle saveInstanceState() {
        Bundle bundle = new Bundle();
        for (int i = 0; i < mGridLayout.getChildCount(); ++i) {
            final OrderFilterGridItemView child = (OrderFilterGridItemView) mGridLayout.getChildAt(i);
            bundle.putBoolean((String) child.getTag(), child.isSelected());
        }
        return bundle;
    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {
        // A null bundle leaves the current selections untouched. Otherwise any item whose key is
        // absent is deselected, because getBoolean is given false as its default.
        if (savedInstanceState == null) {
            return;
        }

        for (int i = 0; i < mGridLayout.getChildCount(); ++i) {
            final OrderFilterGridItemView child = (OrderFilterGridItemView) mGridLayout.getChildAt(i);
            child.setSelected(savedInstanceState.getBoolean((String) child.getTag(), false));
        }
    }

    /**
     * Returns the tags of the selected items in child order, or null rather than an empty list
     * when nothing is selected. For example, selected "city" and "sedan" give ["city", "sedan"].
     */
    @Override
    protected Object getSelection() {
        List<String> values = null;
        for (int i = 0; i < mGridLayout.getChildCount(); ++i) {
            final OrderFilterGridItemView child = (OrderFilterGridItemView) mGridLayout.getChildAt(i);
            if (!child.isSelected()) {
                continue;
            }

            if (values == null) {
                values = new ArrayList<>();
            }

            values.add((String) child.getTag());
        }

        return values;
    }

    @Override
    public void reset() {
        super.reset();

        // After the base reset, an item with a null tag is selected and every other selected item
        // is cleared.
        for (int i = 0; i < mGridLayout.getChildCount(); ++i) {
            final OrderFilterGridItemView child = (OrderFilterGridItemView) mGridLayout.getChildAt(i);
            if (child.getTag() == null) {
                child.setSelected(true);
            } else if (child.isSelected()) {
                child.setSelected(false);
            }
        }
    }
}
