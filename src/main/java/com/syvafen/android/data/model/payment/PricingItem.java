/*
 * Describes a price quote, read from JSON by Gson. It holds a numeric total with its currency,
 * preformatted display strings for the total, the cdw total and the sales-tax total, and an
 * optional coupon. In a Parcel, the nullable Double is preceded by a flag byte.
 */
package com.syvafen.android.data.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PricingItem implements Parcelable {

    @SerializedName("total_price")
    public Double totalPrice;

    @SerializedName("currency")
    public String currency;

    @SerializedName("display_total_price")
    public String displayTotalPrice;

    @SerializedName("display_cdw_total_price")
    public String displayCdwTotalPrice;

    @SerializedName("display_sales_tax_total_price")
    public String displaySalesTaxTotalPrice;

    @SerializedName("coupon")
    public Coupon coupon;

    protected PricingItem(Parcel in) {
        // A leading byte of 0 means totalPrice was null and no double follows. Otherwise the
        // double is read, matching writeToParcel.
        if (in.readByte() == 0) {
            totalPrice = null;
        } else {
            totalPrice = in.readDouble();
        }
        currency = in.readString();
        displayTotalPrice = in.readString();
        displayCdwTotalPrice = in.readString();
        displaySalesTaxTotalPrice = in.readString();
        coupon = in.readParcelable(Coupon.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (totalPrice == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(totalPrice);
        }
        dest.writeString(this.currency);
        dest.writeString(this.displayTotalPrice);
        dest.writeString(this.displayCdwTotalPrice);
        dest.writeString(this.displaySalesTaxTotalPrice);
        // The coupon is written last, after the four strings, and the constructor also reads it
        // last.
        dest.writeParcelable(coupon, flags);
    }

    public static final Creator<PricingItem> CREATOR = new Creator<PricingItem>() {
        @Override
        public PricingItem createFromParcel(Parcel in) {
            return new PricingItem(in);
        }

        @Override
        public PricingItem[] newArray(int size) {
            return new PricingItem[size];
        }
    };
}
