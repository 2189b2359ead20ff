package com.syvafen.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose items open a context menu (after {@code registerForContextMenu}) that tells
 * which item it was opened on: {@link RecyclerContextMenuInfo#position} and {@code id}.
 */
public class ContextMenuRecyclerView extends RecyclerView {

    private RecyclerContextMenuInfo mContextMenuInfo;

    public ContextMenuRecyclerView(@NonNull Context context) {
        super(context);
    }

    public ContextMenuRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextMenuRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return mContextMenuInfo;
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        final int position = getChildAdapterPosition(originalView);
        if (position == NO_POSITION) {
            return false;
        }
        final long id = getAdapter() != null ? getAdapter().getItemId(position) : NO_ID;
        mContextMenuInfo = new RecyclerContextMenuInfo(position, id);
        return super.showContextMenuForChild(originalView);
    }

    /**
     * Opens the context menu for the item at this adapter position, as a long press on its view
     * does; the menu info carries that position.
     */
    public boolean openContextMenu(int position) {
        final long id = getAdapter() != null ? getAdapter().getItemId(position) : NO_ID;
        mContextMenuInfo = new RecyclerContextMenuInfo(position, id);
        return showContextMenu();
    }

    public static class RecyclerContextMenuInfo implements ContextMenu.ContextMenuInfo {

        public final int position;
        public final long id;

        public RecyclerContextMenuInfo(int position, long id) {
            this.position = position;
            this.id = id;
        }
    }
}
