package com.syvafen.android.view.decoration;

import android.content.Context;

/**
 * The dividers between the cars of an order summary: the theme's list divider under each but the
 * last.
 */
public class OrderSummaryDividerItemDecoration extends GenericDividerItemDecoration {

    public OrderSummaryDividerItemDecoration(Context context) {
        super(context);
    }
}
