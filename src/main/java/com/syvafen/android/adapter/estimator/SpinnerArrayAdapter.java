/*
 * Spinner adapter whose first entry is a hint that can't be selected. Position 0 reports as
 * disabled and its drop-down row is drawn disabled, while all other rows are enabled. Drop-down
 * rows use a separate layout, set in the constructor.
 */
package com.syvafen.android.adapter.estimator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvafen.android.R;

import java.util.List;

public class SpinnerArrayAdapter<T> extends ArrayAdapter<T> {

    public SpinnerArrayAdapter(final Context context,
            final int textViewResourceId,
            final List<T> objects) {
        super(context, textViewResourceId, objects);

        setDropDownViewResource(R.layout.item_tab2);
    }

    // The first entry acts as a hint and is shown disabled
    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        final View view = super.getDropDownView(position, convertView, parent);
        // Assumes the root of the drop-down row layout is a TextView.
        final TextView tv = (TextView) view;
        // Rows are recycled, so the enabled state is set both ways rather than only cleared for
        // the hint row.
        if(position == 0){
            tv.setEnabled(false);
        }
        else {
            tv.setEnabled(true);
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
      // Returning false for position 0 keeps the hint row from being picked.
      return position > 0;
    }
}
