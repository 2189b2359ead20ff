package com.syvafen.android.data.model.agreement;

import com.google.gson.annotations.SerializedName;
import com.syvafen.android.data.model.RestError;

import java.util.List;

/**
 * The price adjustment a rental needs at checkout (extra distance, fuel, ...), as the server
 * computes it: whether it can be settled in the app, and if so what the driver pays or gets back.
 */
public class Adjustment {

    @SerializedName("can_adjust")
    public boolean canAdjust;

    /** Why the adjustment can't be settled in the app, when it can't. */
    @SerializedName("errors")
    public List<RestError> errors;

    @SerializedName("payments")
    public Payments payments;

    public static class Payments {

        @SerializedName("driver")
        public Driver driver;

        public static class Driver {

            /** "debit" (the driver pays) or "credit" (the driver is refunded). */
            @SerializedName("type")
            public String type;

            /** The amount, formatted with its currency. */
            @SerializedName("amount")
            public String amount;

            @SerializedName("display_details")
            public List<DetailsRow> displayDetails;

            /** One line of the breakdown; label and value are HTML. */
            public static class DetailsRow {

                @SerializedName("label")
                public String label;

                @SerializedName("value")
                public String value;
            }
        }
    }
}
