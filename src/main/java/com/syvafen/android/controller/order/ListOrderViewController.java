/*
 * Shows order cars in a grid RecyclerView with a count header and a footer. The footer shows
 * loading, or an error with a retry action. The list asks for more cars when the user reaches the
 * bottom. The constructor builds the adapter and header from the given lists. onViewCreated binds
 * and configures the list, and it must run before the loading callbacks, which use the views it
 * sets up. hide mutes the scroll listener and show unmutes it, so a hidden list neither pages nor
 * pauses image loads.
 */
package com.syvafen.android.controller.order;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvafen.android.R;
import com.syvafen.android.adapter.order.OrderPicksAdapter;
import com.syvafen.android.data.model.generic.GenericPagination;
import com.syvafen.android.data.model.order.OrderCar;
import com.syvafen.android.view.order.ErrorLoadingFooterView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ListOrderViewController extends OrderViewController {

    @BindView(R.id.order_recycler_view)
    protected RecyclerView mRecyclerView;

    private final OrderPicksAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private ErrorLoadingFooterView mRecyclerViewFooter;
    private final Picasso mPicasso;

    private final View.OnClickListener mOnActionClickListener = v -> retryLoading();

    private final MutableOnScrollListener mOnScrollListener = new MutableOnScrollListener() {
        @Override
        public final void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            // An empty list cannot scroll down at all, so the isEmpty check keeps it from counting
            // as having reached the end.
            if (isMuted() || mAdapter.isEmpty()) {
                return;
            }

            // canScrollVertically(1) turns false once nothing is left below, which is the signal
            // to load the next page.
            if (!recyclerView.canScrollVertically(1)) {
                onCarScrollEnd();
            }
        }

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
            if (isMuted() || mAdapter.isEmpty()) {
                return;
            }

            // Picasso requests tagged with this context load while idle or while the user drags,
            // and pause only while settling after a fling.
            if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                mPicasso.resumeTag(getContext());
            } else {
                mPicasso.pauseTag(getContext());
            }
        }
    };

    private TextView mCountView;

    /**
     * cars become the adapter's items, and orderCars mark which of them are already picked. The
     * adapter's click and unpick events are forwarded to this controller's own onCarClick and
     * onCarUnpick.
     */
    public ListOrderViewController(@NonNull final Context context,
                                   @NonNull final List<OrderCar> cars,
                                   @NonNull final List<OrderCar> orderCars,
                                   final Picasso picasso) {
        super(context);
        mPicasso = picasso;
        mAdapter = new OrderPicksAdapter(context, picasso);
        mAdapter.setOnCarSelectClickListener(new OrderPicksAdapter.OnCarSelectClickListener() {
            @Override
            public void onCarClick(OrderCar car) {
                ListOrderViewController.this.onCarClick(car);
            }

            @Override
            public void onCarUnpick(final OrderCar car) {
                ListOrderViewController.this.onCarUnpick(car);
            }
        });
        mAdapter.setItems(cars);
        mAdapter.setPickedCars(orderCars);

        // The count header is a plain TextView padded only horizontally. bindCount sets its text
        // and visibility later.
        mCountView = new TextView(getContext());
        final int dimensionPixelSize = getContext().getResources().getDimensionPixelSize(R.dimen.margin_4x);
        mCountView.setPadding(dimensionPixelSize, 0, dimensionPixelSize, 0);
        TextViewCompat.setTextAppearance(mCountView, R.style.Syvafen_Text_Product);
        mAdapter.setHeader(mCountView);
    }

    @Override
    public void hide() {
        super.hide();

        mOnScrollListener.setMuted(true);
    }

    @Override
    public void show() {
        super.show();

        mOnScrollListener.setMuted(false);
    }

    /**
     * ButterKnife.bind is what fills mRecyclerView, and this method also creates the footer. It
     * must therefore run before onStartLoading, onStopLoading or any scroll call.
     */
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        ButterKnife.bind(this, view);

        registerViews(mRecyclerView);

        final Context context = view.getContext();
        // The column count comes from an integer resource, so it can differ per screen
        // configuration.
        final int spanCount = context.getResources().getInteger(R.integer.order_list_columns_count);
        mLayoutManager = new GridLayoutManager(context, spanCount);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mRecyclerView.setHasFixedSize(false);
        // Keeps up to 20 off-screen item views ready to reattach without rebinding.
        mRecyclerView.setItemViewCacheSize(20);
        mRecyclerView.setDrawingCacheEnabled(true);

        mRecyclerViewFooter = new ErrorLoadingFooterView(context);
        mRecyclerViewFooter.setOnErrorActionClickListener(mOnActionClickListener);
        mRecyclerViewFooter.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        mAdapter.setFooter(mRecyclerViewFooter);
    }

    /**
     * Scrolls back to the top only for the first page or when there is no current page. For
     * example, page 2 keeps the position so appended cars show up below. In every case all rows
     * are redrawn.
     */
    public void bindPicks(GenericPagination pagination, List<OrderCar> cars) {
        if (pagination.getCurrentPage() == null || pagination.getCurrentPage() == 1) {
            scrollToStart();
        }

        mAdapter.notifyDataSetChanged();
    }

    public void setCarPicked(OrderCar car, boolean isSelected) {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStartLoading(final boolean keepPosition) {
        super.onStartLoading(keepPosition);

        setViewEnabled(false);

        // Posted to the list's message queue so the footer change and scroll happen after the
        // current layout. Without keepPosition, the list jumps to its last position so the loading
        // footer comes into view.
        mRecyclerView.post(() -> {
            mAdapter.setFooterVisible(true);
            if (!keepPosition) {
                scrollToEnd();
            }
        });

        if (mRecyclerViewFooter != null) {
            mRecyclerViewFooter.setLoading();
        }
    }

    @Override
    public void onStopLoading() {
        super.onStopLoading();

        setViewEnabled(true);

        // After loading ends, the footer stays visible only when it holds an error, which keeps
        // its retry action on screen.
        mRecyclerView.post(() -> mAdapter.setFooterVisible(mRecyclerViewFooter.hasError()));
    }

    private void scrollToEnd() {
        mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
    }

    private void scrollToStart() {
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * A null text hides the header row. Any non-null text, even an empty one, shows it.
     */
    public void bindCount(@Nullable final String countText) {
        mAdapter.setHeaderVisible(countText != null);
        mCountView.setText(countText);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }
}
