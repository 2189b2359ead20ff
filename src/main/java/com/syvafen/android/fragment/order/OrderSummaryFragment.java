/*
 * Shows an order's picks as a list the user can drag to reorder, framed by a header (start and end
 * date, time and distance) and a footer (description message), then submits the chosen car order.
 * The Order comes from the arguments built by createArgs. onCreate builds the adapter and drag
 * helper once for the retained instance, and onViewCreated wires them to each newly inflated
 * RecyclerView and restores any saved ordering. The row order is saved as an array of car ids.
 * moveNext submits the adapter's current id order and maps the response to the completed step.
 * Tapping a row opens the car details screen and sends an analytics view.
 */
package com.syvafen.android.fragment.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.adapter.order.OrderSummaryAdapter;
import com.syvafen.android.data.model.OrderResponse;
import com.syvafen.android.data.model.generic.GenericItem;
import com.syvafen.android.data.model.order.Order;
import com.syvafen.android.data.model.order.OrderCar;
import com.syvafen.android.data.model.order.OrderRequest;
import com.syvafen.android.data.repository.OrderRepository;
import com.syvafen.android.presentation.car.show.CarShowActivity;
import com.syvafen.android.adapter.GenericRecyclerAdapter;
import com.syvafen.android.presentation.order.OrderCompletedFragment;
import com.syvafen.android.presentation.order.view.OrderHeaderView;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.view.decoration.OrderSummaryDividerItemDecoration;
import com.syvafen.android.view.drag.OnStartDragListener;
import com.syvafen.android.view.drag.SimpleItemTouchHelperCallback;
import com.raltatia.cobalt.presentation.view.ClickableViewHolder;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;

public class OrderSummaryFragment extends AbstractOrderFragment {

    /**
     * onCreate reads the Order back from the arguments under this key, so the fragment expects
     * arguments built by createArgs.
     */
    private static final String KEY_ORDER = "OrderSummaryFragment.ORDER";

    /**
     * Key for the long[] of car ids written in onSaveInstanceState and read in
     * restoreAdapterOrder, so a drag ordering survives recreation.
     */
    private static final String KEY_ORDER_PICKS_ORDER = "OrderSummaryFragment.ORDER_PICKS_ORDER";

    protected RecyclerView mRecyclerView;
    private OrderSummaryAdapter mAdapter;

    private Order mOrder;
    /**
     * Built in onCreate around the adapter and attached to each new RecyclerView in onViewCreated;
     * the drag listener below calls startDrag on it.
     */
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Handed to the adapter so that a row can start a drag through mItemTouchHelper.
     */
    private final OnStartDragListener mOnStartDragListener = new OnStartDragListener() {
        @Override
        public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
            mItemTouchHelper.startDrag(viewHolder);
        }
    };

    // listen for click event on RecyclerView items
    private final ClickableViewHolder.OnClickListener mOnClickListener = new ClickableViewHolder.OnClickListener() {
        @Override
        public void onClick(View v, int position) {
            OrderCar item = mAdapter.getItem(position);
            // A null item for the clicked position ends the click with no navigation.
            if (item == null) {
                return;
            }

            // start Car details page
            openCarShow(item);
        }

        @Override
        public boolean onLongClick(View v, int position) {
            // Returning false leaves long presses unconsumed.
            return false;
        }
    };

    public static Bundle createArgs(Order o) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_ORDER, o);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retained instance keeps mOrder, the adapter and the touch helper across
        // configuration changes, and only the view is rebuilt.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        mOrder = args.getParcelable(KEY_ORDER);

        // The adapter is created here, not in onViewCreated, so it and its row order outlive view
        // recreation.
        mAdapter = new OrderSummaryAdapter(getContext(), Picasso.get(), mOnStartDragListener);
        mAdapter.setOnClickListener(mOnClickListener);

        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
    }

    @Override
    public void onStart() {
        super.onStart();
        sendAnalytics("/order/summary");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_summary, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.order_summary_list);

        // Attached again for every new RecyclerView, because the helper outlives the previous
        // view.
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        mRecyclerView.addItemDecoration(new OrderSummaryDividerItemDecoration(mRecyclerView.getContext()));
        mRecyclerView.setAdapter(mAdapter);

        // The picks are loaded in the Order's own sequence first, and any saved id array is
        // applied afterwards so it reorders the freshly loaded list.
        mAdapter.switchItems(mOrder.picks);

        if (savedInstanceState != null) {
            restoreAdapterOrder(savedInstanceState, mAdapter);
        }

        // bind the header view with start and end date
        bindHeaderView(mOrder.startDate, mOrder.startTime, mOrder.endDate, mOrder.endTime, mOrder.distance);

        // bind the footer view with the description message
        bindFooterView(mOrder.descriptionMessage, mAdapter.getRealItemCount() > 1);
    }

    private void restoreAdapterOrder(Bundle savedInstanceState, OrderSummaryAdapter adapter) {
        // The array is the car id list written by onSaveInstanceState, in the order the rows were
        // left.
        long[] initialOrder = savedInstanceState.getLongArray(KEY_ORDER_PICKS_ORDER);
        adapter.setPicksOrder(initialOrder);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        ActionBar actionBar = getSupportActionBar();
        // Without an action bar the method returns early, so setNextButtonText is skipped as well.
        if (actionBar == null) {
            return;
        }

        actionBar.setTitle(R.string.order_component_summary_title);
        actionBar.setSubtitle(null);

        setNextButtonText(R.string.order_confirm);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the same id array that moveNext submits, reflecting any drags done so far.
        outState.putLongArray(KEY_ORDER_PICKS_ORDER, mAdapter.getCarIds());
    }

    @Override
    public boolean isViewable() {
        return true;
    }

    /**
     * Bind the header with the start and end dates and the distance
     */
    private void bindHeaderView(
            String depDate,
            String depTime,
            String arrDate,
            String arrTime,
            String distance
    ) {

        // Inflated against mRecyclerView for layout params but not attached; the adapter shows it
        // through setHeader.
        OrderHeaderView header = (OrderHeaderView) LayoutInflater.from(getActivity()).inflate(R.layout.list_header_order_summary, mRecyclerView, false);
        header.setStartTime(depDate, depTime);
        header.setEndTime(arrDate, arrTime);
        header.setDistance(distance);
        mAdapter.setHeader(header);
        mAdapter.setHeaderVisible(true);
    }

    /**
     * Bind the footer
     *
     * @param messageInsurance  the description message
     * @param severalPicks whether the footer description is shown
     */
    private void bindFooterView(GenericItem messageInsurance, boolean severalPicks) {
        ViewGroup footer = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_order_summary, mRecyclerView, false);

        View description = footer.findViewById(R.id.order_summary_footer_description);

        if (severalPicks) {
            description.setVisibility(View.VISIBLE);
        } else {
            description.setVisibility(View.GONE);
        }

        // render the description message through a generic adapter
        GenericRecyclerAdapter adapter = new GenericRecyclerAdapter<>(getActivity(), false, null);
        adapter.addItem(messageInsurance);

        // A one-item GenericRecyclerAdapter is used only to create and bind the view for the
        // message, with footer as the parent; the LinearLayout.LayoutParams cast below relies on
        // that view carrying this type.
        RecyclerView.ViewHolder viewHolder = adapter.onCreateViewHolder(footer, adapter.getItemViewType(0));
        adapter.onBindViewHolder(viewHolder, 0);
        View view = viewHolder.itemView;

        // The item's own padding is cleared and replaced by equal margins on all four sides, all
        // taken from the single order_summary_footer_marginLateral dimension.
        view.setPadding(0, 0, 0, 0);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        int margin = getResources().getDimensionPixelOffset(R.dimen.order_summary_footer_marginLateral);
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        lp.topMargin = margin;
        lp.bottomMargin = margin;

        footer.addView(view);
        mAdapter.setFooter(footer);
        mAdapter.setFooterVisible(true);
    }

    /**
     * Submit the ordered picks and navigate to the completed step
     */
    @Override
    protected Single<OrderStep> moveNext() {
        // The ids are read when moveNext is called, so the request carries the row order shown at
        // confirmation time.
        Single<OrderResponse>  single = new OrderRepository(getActivity())
            .summary(mAdapter.getCarIds());

        // On success a success view is sent and the result becomes a step to
        // OrderCompletedFragment with the same Order. Errors are turned into a value by the
        // inherited onErrorReturn instead of failing the Single, and results are observed on the
        // main thread.
        return single
            .map(orderResponse -> {
                sendAnalytics("/order/success");

                Class nextStepClazz = OrderCompletedFragment.class;
                Bundle nextStepArgs = OrderCompletedFragment.createArgs(mOrder);

                OrderStep nextStep = new OrderStep<>(nextStepClazz, nextStepArgs, null);
                return nextStep;
            })
            .onErrorReturn(onErrorReturn())
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Create the args and navigate to Car Show
     *
     * @param car instance of car to show the details
     */
    private void openCarShow(OrderCar car) {

        OrderRequest orderRequest = getOrderRequest();
        // The map position falls back to null when no order request is available.
        LatLng position = orderRequest != null ? orderRequest.getPosition() : null;
        Intent intent = CarShowActivity.createFromSummary(requireContext(), car.getId(), car.getDisplayPrice(),
                car.getDisplayPriceDetails(), position, car.getTitle());
        startActivityForResult(intent, 1);

        // send event
        Map<String, Object> values = new HashMap<>(1);
        values.put("source", "summary");
        values.put("context", "matchable");
        // Adds the order id, car.isOpen() and a fixed FALSE to values before the view event is
        // sent with the order id and car id.
        AnalyticsUtils.valuesAddOrderIdIsInstantBookingIsOpen(values, getOrderId(), car.isOpen(), Boolean.FALSE);
        AnalyticsUtils.sendViewWidthObjectIdCardIdAndValues("/order/car/show", getOrderId(), car.getId(), values);
    }
}
