/*
 * Drives drag-to-reorder for a RecyclerView through ItemTouchHelper. Rows can move up or down but
 * are never swiped, and header and footer holders of ListRecyclerAdapter stay fixed. Each move is
 * passed to the supplied Callback as a pair of adapter positions. A dragged row's elevation is
 * raised while it is drawn and reset to the inactive value when ItemTouchHelper clears the view.
 * The mViewBeingCleared flag, set in clearView and consumed by the next onChildDraw, keeps that
 * draw from raising the elevation again.
 */
package com.syvafen.android.view.drag;

import android.graphics.Canvas;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.adapter.ListRecyclerAdapter;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final Callback mCallback;

    private boolean mViewBeingCleared;

    public SimpleItemTouchHelperCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Header and footer rows get no drag or swipe flags, so they cannot be picked up at all.
        if (viewHolder instanceof ListRecyclerAdapter.HeaderHolder || viewHolder instanceof ListRecyclerAdapter.FooterHolder) {
            return makeMovementFlags(0, 0);
        }
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        final int dragFlags;
        final int itemCount;
        // For a ListRecyclerAdapter the count comes from getRealItemCount rather than
        // getItemCount.
        if (adapter instanceof ListRecyclerAdapter) {
            itemCount = ((ListRecyclerAdapter) adapter).getRealItemCount();
        } else {
            itemCount = adapter.getItemCount();
        }

        // With one item or none there is nothing to reorder, so dragging is switched off; for
        // example an itemCount of 1 gives dragFlags 0, while 2 gives UP | DOWN.
        if (itemCount <= 1) {
            dragFlags = 0;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Always returns true, so ItemTouchHelper treats the move as applied; the boolean returned
        // by onItemMove is ignored.
        mCallback.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final float inactiveElevation = recyclerView.getContext().getResources().getDimension(R.dimen.drag_elevation_inactive);
        ViewCompat.setElevation(viewHolder.itemView, inactiveElevation);
        // The next onChildDraw sees this flag, clears it and skips the active elevation, so the
        // inactive value set above is kept.
        mViewBeingCleared = true;
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (mViewBeingCleared) {
            mViewBeingCleared = false;
        } else {
            final float activeElevation = recyclerView.getContext().getResources().getDimension(R.dimen.drag_elevation_active);
            ViewCompat.setElevation(viewHolder.itemView, activeElevation);
        }
    }

    /**
     * Implemented by the owner of the list data and called from onMove with the adapter positions
     * of each drag step.
     */
    public interface Callback {

        boolean onItemMove(int source, int target);

    }
}
