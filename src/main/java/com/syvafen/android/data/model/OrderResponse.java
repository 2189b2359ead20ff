package com.syvafen.android.data.model;

import com.google.gson.annotations.SerializedName;
import com.syvafen.android.data.model.order.Order;
import com.syvafen.android.data.model.order.OrderMeta;

/**
 * The answer to creating or booking an order: the order as the server now has it and its meta
 * (the details step edits them), and where the app goes next (redirect_to, such as the profile
 * wizard), empty when the order goes on in the app.
 */
public class OrderResponse {

    @SerializedName("order")
    public Order order;

    @SerializedName("meta")
    public OrderMeta meta;

    @SerializedName("redirect_to")
    public String redirectTo;
}
