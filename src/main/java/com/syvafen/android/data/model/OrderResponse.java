package com.syvafen.android.data.model;

import com.google.gson.annotations.SerializedName;
import com.syvafen.android.data.model.order.Order;
import com.syvafen.android.data.model.order.OrderMeta;

/**
 * The answer to creating or booking an order: where the app goes next (redirect_to, such as the
 * profile wizard), empty when the order goes on in the app; and the order as it now stands, with
 * its meta.
 */
public class OrderResponse {

    @SerializedName("redirect_to")
    public String redirectTo;

    @SerializedName("order")
    public Order order;

    @SerializedName("meta")
    public OrderMeta meta;
}
