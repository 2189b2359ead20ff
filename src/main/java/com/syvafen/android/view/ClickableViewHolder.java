/*
 * RecyclerView holder that forwards clicks and long clicks to an optional listener, along with the
 * holder's current adapter position. The item view is registered in the constructor only when a
 * listener exists. setClickableView registers further views on the same handlers.
 */
package com.syvafen.android.view;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

/**
 * View Holder with onClickListener callback.
 */
public class ClickableViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {
    private final OnClickListener mOnClickListener;

    public ClickableViewHolder(View view, OnClickListener onClickListener) {
        super(view);
        mOnClickListener = onClickListener;
        // With a null listener the item view gets no click handlers, so it stays in its default
        // click state.
        if (mOnClickListener != null) {
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (mOnClickListener == null) return;
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) when the item was removed or
        // layout is pending. That value is passed on unchanged.
        mOnClickListener.onClick(v, getAdapterPosition());
    }

    @Override
    public boolean onLongClick(View v) {
        if (mOnClickListener == null) return false;
        return mOnClickListener.onLongClick(v, getAdapterPosition());
    }

    /**
     * Registers even when no listener exists. Clicks are then ignored, and long clicks return
     * false, so they are not consumed.
     */
    public void setClickableView(View view) {
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    public interface OnClickListener {
        void onClick(View view, int position);

        boolean onLongClick(View view, int position);
    }
}
