/*
 * Binds the fragment's mRecyclerView to the layout's android.R.id.list view as a RecyclerView, and
 * unbind clears it. A second unbind throws IllegalStateException because the target reference is
 * nulled on the first call.
 */
package com.syvafen.android.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class GenericIndexRecyclerFragment_ViewBinding implements Unbinder {
    private GenericIndexRecyclerFragment target;

    public GenericIndexRecyclerFragment_ViewBinding(GenericIndexRecyclerFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source,
                android.R.id.list, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        GenericIndexRecyclerFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mRecyclerView = null;
    }
}
