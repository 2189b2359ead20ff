/*
 * Fills three fields of a MapOrderViewController from the given view. The RecyclerView and MapView
 * are found by id with a type check, and the counter container is found as a plain View. Each
 * lookup throws from Utils when its id is absent. unbind clears all three fields and throws if
 * called a second time.
 */
package com.syvafen.android.controller.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.google.android.gms.maps.MapView;

public class MapOrderViewController_ViewBinding implements Unbinder {
    private MapOrderViewController target;

    @UiThread
    public MapOrderViewController_ViewBinding(MapOrderViewController target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.map_order_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mMapView = Utils.findRequiredViewAsType(source, R.id.map_order_map_view, "field 'mMapView'", MapView.class);
        target.mFooter = Utils.findRequiredView(source, R.id.cars_picks_order_counter_container, "field 'mFooter'");
    }

    @CallSuper
    @Override
    public void unbind() {
        MapOrderViewController target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mMapView = null;
        target.mFooter = null;
    }
}
