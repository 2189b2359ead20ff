package com.syvafen.android.fragment.order;

import com.syvafen.android.activity.order.OrderActivity;

/**
 * A step of the order flow hosted by OrderActivity, which asks it to go on (onMoveNext) when the
 * bottom next button is tapped.
 */
public interface OrderFragment {

    /** Starts whatever leads to the next step; OrderActivity shows the step that comes back. */
    void onMoveNext();

    /** Enables or disables the step's inputs while a request runs. */
    void setViewEnabled(boolean enabled);

    OrderActivity getOrderActivity();

    /** The final step: next closes the flow. */
    boolean isLast();

    /** False for steps that do their work without showing anything (added hidden). */
    boolean isViewable();
}
