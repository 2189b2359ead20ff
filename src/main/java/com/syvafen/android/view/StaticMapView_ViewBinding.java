/*
 * Connects a StaticMapView to its map ImageView and its description TextView, found by id under a
 * source view. unbind nulls both fields and may run only once.
 */
package com.syvafen.android.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnorex.voiturelib.R;

public class StaticMapView_ViewBinding implements Unbinder {
  private StaticMapView target;

  public StaticMapView_ViewBinding(StaticMapView target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has a different type.
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mMapView'", ImageView.class);
    target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.description_view, "field 'mDescriptionView'", TextView.class);
  }

  @Override
  public void unbind() {
    StaticMapView target = this.target;
    // Cleared here, so calling unbind again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMapView = null;
    target.mDescriptionView = null;
  }
}
