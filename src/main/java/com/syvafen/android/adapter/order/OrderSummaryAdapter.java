/*
 * Shows an order's picked cars as draggable rows, where the shown order is the order of
 * preference. The item touch helper callback reports each step of a drag through onItemMove. That
 * swaps the two cars in the shared item list and notifies both the move and a rank-only change at
 * the two positions. Touching a row's handle asks the drag listener to start the drag. The order
 * is read back as car ids with getCarIds and restored from saved ids with setPicksOrder.
 */
package com.syvafen.android.adapter.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.adapter.ListRecyclerAdapter;
import com.syvafen.android.data.model.car.CarPhotos;
import com.syvafen.android.data.model.order.OrderCar;
import com.syvafen.android.view.drag.OnStartDragListener;
import com.syvafen.android.view.drag.SimpleItemTouchHelperCallback;
import com.syvafen.android.view.ClickableViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The picked cars of an order in the driver's order of preference (1 is asked first): each row
 * shows its rank, photo, title and price, and is dragged by its handle to change the order.
 */
public class OrderSummaryAdapter extends ListRecyclerAdapter<OrderCar> implements SimpleItemTouchHelperCallback.Callback {

    /** Marks a rank-only change so the item animator keeps the row's holder. */
    private static final Object PAYLOAD_RANK = new Object();

    private final Picasso mPicasso;
    private final OnStartDragListener mOnStartDragListener;

    public OrderSummaryAdapter(Context context, Picasso picasso, OnStartDragListener onStartDragListener) {
        // There is no listener at first; the base listener is set later through the
        // setOnClickListener overload below.
        super(context, null);
        mPicasso = picasso;
        mOnStartDragListener = onStartDragListener;
    }

    /** Row clicks, as the order summary listens to them (the design system's click listener). */
    public void setOnClickListener(com.raltatia.cobalt.presentation.view.ClickableViewHolder.OnClickListener listener) {
        // Wraps the design system's listener in the base adapter's listener type, passing each
        // click and long click through with its position; null clears the listener.
        setOnClickListener(listener == null ? null : new ClickableViewHolder.OnClickListener() {
            @Override
            public void onClick(View view, int position) {
                listener.onClick(view, position);
            }

            @Override
            public boolean onLongClick(View view, int position) {
                return listener.onLongClick(view, position);
            }
        });
    }

    /** Shows these picks, in the server's order. */
    public void switchItems(List<OrderCar> picks) {
        setItems(picks);
    }

    /**
     * Puts the picks in the order of these car ids (a saved order); cars the array does not name
     * keep their place after the named ones.
     */
    public void setPicksOrder(long[] carIds) {
        // A null array keeps the current order; an empty array keeps it as well, since every car
        // then falls into the rest.
        if (carIds == null) return;
        List<OrderCar> ordered = new ArrayList<>();
        List<OrderCar> rest = new ArrayList<>(getItems());
        // Each id takes the first matching car still unplaced, so a repeated or unknown id adds
        // nothing; items A(1), B(2), C(3) with ids [3, 1] give C, A, B.
        for (long carId : carIds) {
            for (OrderCar car : rest) {
                if (car.getId() == carId) {
                    ordered.add(car);
                    // The break right after the removal ends the inner loop before the changed
                    // list is iterated again.
                    rest.remove(car);
                    break;
                }
            }
        }
        ordered.addAll(rest);
        setItems(ordered);
    }

    /** The car ids in the order shown. */
    public long[] getCarIds() {
        List<OrderCar> items = getItems();
        long[] ids = new long[items.size()];
        for (int i = 0; i < items.size(); i++) {
            ids[i] = items.get(i).getId();
        }
        return ids;
    }

    /**
     * Turns an adapter position into an index in the item list, or -1 for a header, a footer or a
     * position outside; indexOf finds the first equal car.
     */
    private int getItemIndex(int adapterPosition) {
        OrderCar car = getItem(adapterPosition);
        return car == null ? -1 : getItems().indexOf(car);
    }

    @Override
    public boolean onItemMove(int source, int target) {
        int from = getItemIndex(source);
        int to = getItemIndex(target);
        // A drag onto the header or footer is refused, so neither can swap places with a car.
        if (from < 0 || to < 0) return false;
        // The shared list itself is changed, so getCarIds reflects the new order at once.
        Collections.swap(getItems(), from, to);
        notifyItemMoved(source, target);
        // Ranks shown on the rows follow their new places.
        notifyItemChanged(source, PAYLOAD_RANK);
        notifyItemChanged(target, PAYLOAD_RANK);
        return true;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, int viewType, ClickableViewHolder.OnClickListener listener) {
        return new ViewHolder(view, listener);
    }

    @Override
    protected View inflate(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.item_order_summary, parent, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders have nothing to bind.
        if (!(holder instanceof ViewHolder)) return;
        ViewHolder viewHolder = (ViewHolder) holder;
        OrderCar car = getItem(position);
        if (car == null) return;

        // The rank is the car's 1-based index in the item list, not its adapter position, so a
        // header does not shift it.
        viewHolder.rank.setText(String.valueOf(getItems().indexOf(car) + 1));
        viewHolder.title.setText(car.getTitle());
        viewHolder.price.setText(car.getDisplayPrice());
        List<CarPhotos> photos = car.getPhotos();
        String url = photos == null || photos.isEmpty() ? null : photos.get(0).getThumbUrl();
        // With no photo, any pending Picasso request for this recycled view is cancelled first, so
        // a late load cannot replace the placeholder.
        if (url == null) {
            mPicasso.cancelRequest(viewHolder.photo);
            viewHolder.photo.setImageResource(R.drawable.placeholder_car);
        } else {
            mPicasso.load(url).placeholder(R.drawable.placeholder_car).into(viewHolder.photo);
        }
        // Returns false so the touch still reaches the row; only ACTION_DOWN starts the drag, and
        // the listener is replaced on each bind.
        viewHolder.handle.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mOnStartDragListener != null) {
                mOnStartDragListener.onStartDrag(viewHolder);
            }
            return false;
        });
    }

    static class ViewHolder extends ClickableViewHolder {
        final TextView rank;
        final ImageView photo;
        final TextView title;
        final TextView price;
        final View handle;

        ViewHolder(View itemView, ClickableViewHolder.OnClickListener listener) {
            super(itemView, listener);
            rank = itemView.findViewById(R.id.order_summary_item_rank);
            photo = itemView.findViewById(R.id.order_summary_item_photo);
            title = itemView.findViewById(R.id.order_summary_item_title);
            price = itemView.findViewById(R.id.order_summary_item_price);
            handle = itemView.findViewById(R.id.order_summary_item_handle);
        }
    }
}
