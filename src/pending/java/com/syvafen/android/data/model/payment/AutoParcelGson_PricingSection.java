/*
 * Groups price quotes keyed by string under cdw_levels, together with display strings for the
 * order price and the rental credit. All three fields may be null. The map travels whole: Gson
 * fills it from the JSON object. Through a Parcel it is written with writeValue and read back with
 * readValue, with string keys and PricingItem values resolved through CL.
 */
package com.syvafen.android.data.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

final class AutoParcelGson_PricingSection extends PricingSection {

    @SerializedName("cdw_levels")
    private final HashMap<String, PricingItem> cdwLevel;
    @SerializedName("display_order_price")
    private final String displayOrderPrice;
    @SerializedName("display_rental_credit")
    private final String displayRentalCredit;

    AutoParcelGson_PricingSection(
            HashMap<String, PricingItem> cdwLevel,
            String displayOrderPrice,
            String displayRentalCredit) {
        this.cdwLevel = cdwLevel;
        this.displayOrderPrice = displayOrderPrice;
        this.displayRentalCredit = displayRentalCredit;
    }

    @Override
    public HashMap<String, PricingItem> cdwLevel() {
        return cdwLevel;
    }

    @Override
    public String displayOrderPrice() {
        return displayOrderPrice;
    }

    @Override
    public String displayRentalCredit() {
        return displayRentalCredit;
    }

    @Override
    public String toString() {
        return "PricingSection{"
                + "cdwLevel=" + cdwLevel
                + ", displayOrderPrice=" + displayOrderPrice
                + ", displayRentalCredit=" + displayRentalCredit
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PricingSection) {
            PricingSection that = (PricingSection) o;
            // HashMap.equals compares entries regardless of insertion order, so two sections
            // holding the same levels added in different orders are equal.
            return ((this.cdwLevel == null) ? (that.cdwLevel() == null) : this.cdwLevel.equals(that.cdwLevel()))
                    && ((this.displayOrderPrice == null) ? (that.displayOrderPrice() == null) : this.displayOrderPrice.equals(that.displayOrderPrice()))
                    && ((this.displayRentalCredit == null) ? (that.displayRentalCredit() == null) : this.displayRentalCredit.equals(that.displayRentalCredit()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // A map's hash is the sum of its entries' hashes, so it also ignores order, matching
        // equals.
        h ^= (cdwLevel == null) ? 0 : cdwLevel.hashCode();
        h *= 1000003;
        h ^= (displayOrderPrice == null) ? 0 : displayOrderPrice.hashCode();
        h *= 1000003;
        h ^= (displayRentalCredit == null) ? 0 : displayRentalCredit.hashCode();
        return h;
    }

    private AutoParcelGson_PricingSection(Parcel in) {
        // Parcel.readValue returns a HashMap for a written Map, which makes the unchecked cast
        // hold for the container; entry types are not checked here.
        this(
                (HashMap<String, PricingItem>) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL)
        );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.cdwLevel);
        dest.writeValue(this.displayOrderPrice);
        dest.writeValue(this.displayRentalCredit);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AutoParcelGson_PricingSection> CREATOR
            = new Parcelable.Creator<AutoParcelGson_PricingSection>() {
        @Override
        public AutoParcelGson_PricingSection createFromParcel(Parcel in) {
            return new AutoParcelGson_PricingSection(in);
        }

        @Override
        public AutoParcelGson_PricingSection[] newArray(int size) {
            return new AutoParcelGson_PricingSection[size];
        }
    };

    private static final ClassLoader CL = AutoParcelGson_PricingSection.class.getClassLoader();

    @Override
    public int describeContents() {
        return 0;
    }

}
