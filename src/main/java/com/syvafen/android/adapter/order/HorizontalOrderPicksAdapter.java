package com.syvafen.android.adapter.order;

import android.content.Context;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.presentation.search.OrderPicksAdapter;
import com.squareup.picasso.Picasso;

/**
 * The search map's row of result cards, swiped one at a time under the map: the same cards as the
 * list, in a narrower layout.
 */
public class HorizontalOrderPicksAdapter extends OrderPicksAdapter {

    public HorizontalOrderPicksAdapter(Context context, Picasso picasso) {
        super(context, picasso);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_search_car_horizontal;
    }
}
