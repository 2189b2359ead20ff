/*
 * Base RecyclerView adapter that keeps its own copy of a list of items, with a header view before
 * them and a footer view after. The header and footer each count only when they are both set and
 * made visible. Adapter positions map to item indices by subtracting one when the header is shown,
 * and getItem returns null outside the items. Header and footer holders wrap the caller's own View
 * instances, while item holders come from the subclass's inflate and createViewHolder. Every
 * setter calls notifyDataSetChanged, so each change rebinds the whole list.
 */
package com.syvafen.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvafen.android.view.ClickableViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of one item layout, with an optional header (view type 0) before the items and an
 * optional footer (view type 1) after them. Subclasses inflate the item view and make its holder;
 * positions given to getItem are adapter positions (the header counted).
 */
public abstract class ListRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * All items share this type, so a subclass always receives 2 as viewType in createViewHolder.
     */
    private static final int TYPE_ITEM = 2;

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * setItems copies the given list into this one, and getItems hands out this very list, so a
     * subclass can reorder it in place.
     */
    private final List<T> mItems = new ArrayList<>();
    private ClickableViewHolder.OnClickListener mOnClickListener;

    private View mHeader;
    private boolean mHeaderVisible;
    private View mFooter;
    private boolean mFooterVisible;

    public ListRecyclerAdapter(Context context, ClickableViewHolder.OnClickListener onClickListener) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mOnClickListener = onClickListener;
    }

    protected Context getContext() {
        return mContext;
    }

    /** Used by holders created after the call. */
    public void setOnClickListener(ClickableViewHolder.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setItems(List<T> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return mItems;
    }

    public void setHeader(View header) {
        mHeader = header;
        notifyDataSetChanged();
    }

    public void setHeaderVisible(boolean headerVisible) {
        mHeaderVisible = headerVisible;
        notifyDataSetChanged();
    }

    public void setFooter(View footer) {
        mFooter = footer;
        notifyDataSetChanged();
    }

    public void setFooterVisible(boolean footerVisible) {
        mFooterVisible = footerVisible;
        notifyDataSetChanged();
    }

    /**
     * A header that is visible but not set is not shown, and neither is one that is set but
     * hidden.
     */
    private boolean hasHeader() {
        return mHeaderVisible && mHeader != null;
    }

    private boolean hasFooter() {
        return mFooterVisible && mFooter != null;
    }

    /** The number of items, header and footer left out. */
    public int getRealItemCount() {
        return mItems.size();
    }

    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    /** The item at an adapter position; null for the header, the footer or a position outside. */
    public T getItem(int position) {
        // With a header, position 0 is the header and position 1 is item 0; with a header, three
        // items and a footer, position 4 is the footer and gives null.
        int itemPosition = hasHeader() ? position - 1 : position;
        if (itemPosition < 0 || itemPosition >= mItems.size()) {
            return null;
        }
        return mItems.get(itemPosition);
    }

    @Override
    public int getItemCount() {
        return mItems.size() + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader() && position == 0) {
            return TYPE_HEADER;
        }
        // The footer is always the last position, after every item.
        if (hasFooter() && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                // The same View serves each new holder, so it is first taken out of any parent a
                // previous holder left it in, since a View can have only one parent.
                detach(mHeader);
                return new HeaderHolder(mHeader);
            case TYPE_FOOTER:
                detach(mFooter);
                return new FooterHolder(mFooter);
            default:
                // The listener in effect now is passed in, which is why setOnClickListener reaches
                // only holders created after it.
                return createViewHolder(inflate(parent, mLayoutInflater), viewType, mOnClickListener);
        }
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public abstract RecyclerView.ViewHolder createViewHolder(View view, int viewType, ClickableViewHolder.OnClickListener listener);

    protected abstract View inflate(ViewGroup parent, LayoutInflater inflater);

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }
}
