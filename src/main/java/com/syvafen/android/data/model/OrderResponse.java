package com.syvafen.android.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to creating or booking an order: where the app goes next (redirect_to, such as the
 * profile wizard), empty when the order goes on in the app.
 */
public class OrderResponse {

    @SerializedName("redirect_to")
    public String redirectTo;

    /** The order as it stands after this step. */
    @SerializedName("order")
    public com.syvafen.android.data.model.order.Order order;

    @SerializedName("meta")
    public com.syvafen.android.data.model.order.OrderMeta meta;
}
