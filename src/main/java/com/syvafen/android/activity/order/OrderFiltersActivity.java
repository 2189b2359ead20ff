/*
 * Builds one filter control per OrderFilter passed in the launch intent, lets the user adjust or
 * reset them, and returns the selections. createIntent packs the filter definitions, an optional
 * order id and the order request. onCreate unpacks them and adds a view for each supported filter
 * type to a vertical list. Submit walks that list in order, merges each view's selected values
 * into one MultiValueMap and gathers any explicit values, which the caller reads back with
 * getResultFilter and getExplicitFilters.
 */
package com.syvafen.android.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.syvafen.android.R;
import com.syvafen.android.activity.BaseActivity;
import com.syvafen.android.data.model.order.OrderFilter;
import com.syvafen.android.data.model.order.OrderRequest;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.LogUtil;
import com.syvafen.android.util.MultiValueMap;
import com.syvafen.android.view.order.OrderFilterGridView;
import com.syvafen.android.view.order.OrderFilterListView;
import com.syvafen.android.view.order.OrderFilterSliderView;
import com.syvafen.android.view.order.OrderFilterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OrderFiltersActivity extends BaseActivity {

    private static final String TAG = LogUtil.makeLogTag(OrderFiltersActivity.class);

    private static final String EXTRA_FILTER_PARAMETERS = "OrderFiltersActivity.FILTER_PARAMETERS";
    private static final String EXTRA_ORDER_ID = "OrderFiltersActivity.ORDER_ID";
    private static final String EXTRA_ORDER_REQUEST = "OrderFiltersActivity.ORDER_REQUEST";
    private static final String EXTRA_REQUEST_FILTER = "OrderFiltersActivity.REQUEST_FILTER";
    private static final String EXTRA_EXPLICIT_FILTERS = "OrderFiltersActivity.EXPLICIT_FILTERS";

    private Long mOrderId;
    private OrderRequest mOrderRequest;

    @BindView(R.id.order_filters_list)
    protected LinearLayout mFiltersList;

    /**
     * Filters and order id are added only when non-null, while the order request is always put,
     * possibly as null.
     */
    public static Intent createIntent(Context context, ArrayList<OrderFilter> filters,
                                      Long orderId, OrderRequest orderRequest) {
        final Intent intent = new Intent(context, OrderFiltersActivity.class);
        if (filters != null) {
            intent.putExtra(EXTRA_FILTER_PARAMETERS, filters);
        }
        if (orderId != null) {
            intent.putExtra(EXTRA_ORDER_ID, orderId);
        }

        intent.putExtra(EXTRA_ORDER_REQUEST, orderRequest);
        return intent;
    }

    public static MultiValueMap getResultFilter(Intent intent) {
        MultiValueMap.Wrapper wrapper = intent.getParcelableExtra(EXTRA_REQUEST_FILTER);
        // An intent without the filter extra yields an empty map instead of null, so callers need
        // no null check.
        return wrapper == null ? new MultiValueMap() : wrapper.get();
    }

    public static String[] getExplicitFilters(Intent intent) {
        // Returns null when the intent has no such extra.
        return intent.getStringArrayExtra(EXTRA_EXPLICIT_FILTERS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_filters);
        setResult(Activity.RESULT_CANCELED);

        final Intent intent = getIntent();
        final ArrayList<OrderFilter> parameters = intent.getParcelableArrayListExtra(EXTRA_FILTER_PARAMETERS);
        // The -1 default is never used, because the extra is read only after hasExtra confirms it
        // is there; a missing id stays null.
        mOrderId = intent.hasExtra(EXTRA_ORDER_ID) ? intent.getLongExtra(EXTRA_ORDER_ID, -1) : null;
        mOrderRequest = intent.getParcelableExtra(EXTRA_ORDER_REQUEST);

        createFiltersViews(parameters);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sent on every start, so returning to this screen reports another view; the id may be
        // null.
        AnalyticsUtils.sendViewWithObjectId("/search/filters", mOrderId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_order_filters, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.order_filters_submit:
                submitRequest();
                break;
            case R.id.order_filters_reset:
                resetFilter();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unknown filter types are logged and skipped, so the list's children do not always line up
     * one-to-one with the filters.
     */
    private void createFiltersViews(List<OrderFilter> filters) {
        if (filters == null) {
            return;
        }

        for (OrderFilter filter : filters) {
            OrderFilterView view = null;
            switch (filter.getType().name().toLowerCase(Locale.ROOT)) {
                case "list":
                case "radio":
                    view = new OrderFilterListView(this, filter);
                    break;
                case "grid":
                    view = new OrderFilterGridView(this, filter);
                    break;
                // Slider filters read countryScope from the order request, so a request must be
                // present whenever a slider filter is passed.
                case "slider":
                    view = new OrderFilterSliderView(this, filter);
                    ((OrderFilterSliderView) view).setCountryScope(mOrderRequest.countryScope);
                    break;
                default:
                    Log.e(TAG, "Not supported type : " + filter.getType());
                    break;
            }

            if (view != null) {
                mFiltersList.addView(view);
                bindExplicitKey(filter, view);
            }
        }
    }

    /**
     * Only the "only_responsive" filter gets an explicit choice key. The identifier must be
     * non-null, since a switch on a null String throws NullPointerException.
     */
    private void bindExplicitKey(OrderFilter filter, OrderFilterView view) {
        switch (filter.getIdentifier()) {
            case "only_responsive":
                view.setExplicitChoiceKey("only_responsive_explicit_choice");
                break;
        }
    }

    /**
     * Every child is cast to OrderFilterView, which holds because createFiltersViews adds nothing
     * else to the list.
     */
    private void resetFilter() {
        for (int i = 0; i < mFiltersList.getChildCount(); i++) {
            ((OrderFilterView) mFiltersList.getChildAt(i)).reset();
        }
    }

    private void submitRequest() {
        int childCount = mFiltersList.getChildCount();
        final MultiValueMap filters = new MultiValueMap();
        final List<String> explicitFilters = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            OrderFilterView view = (OrderFilterView) mFiltersList.getChildAt(i);
            // Values are merged in list order. How a later view's entries for an existing key
            // combine with earlier ones depends on MultiValueMap.putAll.
            filters.putAll(view.getSelectedValues());
            final String explicitValue = view.getExplicitValue();
            // Views that return null add nothing, so with three views of which one reports an
            // explicit value, the result array has length one.
            if (null != explicitValue) {
                explicitFilters.add(explicitValue);
            }
        }

        final Intent intent = new Intent();
        intent.putExtra(EXTRA_REQUEST_FILTER, new MultiValueMap.Wrapper(filters));
        intent.putExtra(EXTRA_EXPLICIT_FILTERS, explicitFilters.toArray(new String[explicitFilters.size()]));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
