package com.syvafen.android.view.drag;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets a list item ask its owner to start dragging that item's holder.
 */
public interface OnStartDragListener {

    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
