/*
 * Fills the controller's RecyclerView field from the given view and clears it on unbind.
 * Utils.findRequiredViewAsType throws when order_recycler_view is absent or has another type. A
 * second unbind throws because target is already null.
 */
package com.syvafen.android.controller.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class ListOrderViewController_ViewBinding implements Unbinder {
    private ListOrderViewController target;

    @UiThread
    public ListOrderViewController_ViewBinding(ListOrderViewController target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.order_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ListOrderViewController target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
