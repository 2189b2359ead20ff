package com.syvafen.android.fragment.order;

import androidx.annotation.StringRes;

/**
 * What an order step built on another base class than AbstractOrderFragment (the profile and
 * licence steps) reads from and sets on its OrderActivity: whether the order is an instant
 * booking, its id, the next button's text.
 */
public class OrderFragmentHelper {

    private final OrderFragment mOrderFragment;

    public OrderFragmentHelper(OrderFragment orderFragment) {
        mOrderFragment = orderFragment;
    }

    public boolean isInstantBooking() {
        return mOrderFragment.getOrderActivity().isInstantBooking();
    }

    public Long getOrderId() {
        return mOrderFragment.getOrderActivity().getOrderId();
    }

    public void setNextButtonText(@StringRes int text) {
        mOrderFragment.getOrderActivity().setNextButtonText(text);
    }
}
