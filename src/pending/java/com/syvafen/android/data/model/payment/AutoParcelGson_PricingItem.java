/*
 * Carries one price quote: a numeric total, its currency, preformatted display strings for the
 * total and the cdw total, and optional deposit and coupon objects. Every field may be null, so
 * the constructor has no checks, and equals and hashCode treat null as a value in its own right.
 * Instances come from Gson via the SerializedName keys, from other classes in the package via the
 * package-visible constructor, or from a Parcel via CREATOR. CREATOR reads the six values in
 * exactly the order writeToParcel writes them.
 */
package com.syvafen.android.data.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.common.Item;
import com.google.gson.annotations.SerializedName;

final class AutoParcelGson_PricingItem extends PricingItem {

    /**
     * Boxed, so null can stand for an absent total and equality goes through Double.equals.
     */
    @SerializedName("total_price")
    private final Double totalPrice;
    @SerializedName("currency")
    private final String currency;
    @SerializedName("display_total_price")
    private final String displayTotalPrice;
    @SerializedName("display_cdw_total_price")
    private final String displayCdwTotalPrice;
    @SerializedName("deposit")
    private final Item deposit;
    @SerializedName("coupon")
    private final Coupon coupon;

    AutoParcelGson_PricingItem(
            Double totalPrice,
            String currency,
            String displayTotalPrice,
            String displayCdwTotalPrice,
            Item deposit,
            Coupon coupon) {
        this.totalPrice = totalPrice;
        this.currency = currency;
        this.displayTotalPrice = displayTotalPrice;
        this.displayCdwTotalPrice = displayCdwTotalPrice;
        this.deposit = deposit;
        this.coupon = coupon;
    }

    @Override
    public Double totalPrice() {
        return totalPrice;
    }

    @Override
    public String currency() {
        return currency;
    }

    @Override
    public String displayTotalPrice() {
        return displayTotalPrice;
    }

    @Override
    public String displayCdwTotalPrice() {
        return displayCdwTotalPrice;
    }

    @Override
    public Item deposit() {
        return deposit;
    }

    @Override
    public Coupon coupon() {
        return coupon;
    }

    @Override
    public String toString() {
        return "PricingItem{"
                + "totalPrice=" + totalPrice
                + ", currency=" + currency
                + ", displayTotalPrice=" + displayTotalPrice
                + ", displayCdwTotalPrice=" + displayCdwTotalPrice
                + ", deposit=" + deposit
                + ", coupon=" + coupon
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PricingItem) {
            PricingItem that = (PricingItem) o;
            // Double.equals compares bit patterns, so two NaN totals are equal and 0.0 differs
            // from -0.0. The string and object fields rely on their own equals.
            return ((this.totalPrice == null) ? (that.totalPrice() == null) : this.totalPrice.equals(that.totalPrice()))
                    && ((this.currency == null) ? (that.currency() == null) : this.currency.equals(that.currency()))
                    && ((this.displayTotalPrice == null) ? (that.displayTotalPrice() == null) : this.displayTotalPrice.equals(that.displayTotalPrice()))
                    && ((this.displayCdwTotalPrice == null) ? (that.displayCdwTotalPrice() == null) : this.displayCdwTotalPrice.equals(that.displayCdwTotalPrice()))
                    && ((this.deposit == null) ? (that.deposit() == null) : this.deposit.equals(that.deposit()))
                    && ((this.coupon == null) ? (that.coupon() == null) : this.coupon.equals(that.coupon()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same multiply-by-1000003-then-XOR scheme over the six fields in declaration
        // order. A string placed in currency therefore contributes differently than the same
        // string in displayTotalPrice.
        int h = 1;
        h *= 1000003;
        h ^= (totalPrice == null) ? 0 : totalPrice.hashCode();
        h *= 1000003;
        h ^= (currency == null) ? 0 : currency.hashCode();
        h *= 1000003;
        h ^= (displayTotalPrice == null) ? 0 : displayTotalPrice.hashCode();
        h *= 1000003;
        h ^= (displayCdwTotalPrice == null) ? 0 : displayCdwTotalPrice.hashCode();
        h *= 1000003;
        h ^= (deposit == null) ? 0 : deposit.hashCode();
        h *= 1000003;
        h ^= (coupon == null) ? 0 : coupon.hashCode();
        return h;
    }

    /**
     * The casts rely on writeToParcel's order. Swapping two lines there without swapping them here
     * would throw ClassCastException for mismatched types, or silently swap two of the three
     * strings.
     */
    private AutoParcelGson_PricingItem(Parcel in) {
        this(
                (Double) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (Item) in.readValue(CL),
                (Coupon) in.readValue(CL)
        );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.totalPrice);
        dest.writeValue(this.currency);
        dest.writeValue(this.displayTotalPrice);
        dest.writeValue(this.displayCdwTotalPrice);
        // deposit and coupon go through writeValue, which throws unless their runtime types are
        // ones Parcel can marshal, such as Parcelable. A null is written as a null marker and read
        // back as null.
        dest.writeValue(this.deposit);
        dest.writeValue(this.coupon);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AutoParcelGson_PricingItem> CREATOR
            = new Parcelable.Creator<AutoParcelGson_PricingItem>() {
        @Override
        public AutoParcelGson_PricingItem createFromParcel(Parcel in) {
            return new AutoParcelGson_PricingItem(in);
        }

        @Override
        public AutoParcelGson_PricingItem[] newArray(int size) {
            return new AutoParcelGson_PricingItem[size];
        }
    };

    private static final ClassLoader CL = AutoParcelGson_PricingItem.class.getClassLoader();

    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no special objects such as file descriptors.
        return 0;
    }

}
