/*
 * Holds an immutable price-and-period record: startsAt, endsAt and totalPrice are required, while
 * distance and country are optional. Gson maps JSON keys onto the fields through SerializedName.
 * Instances are made by the nested Builder or restored from a Parcel through CREATOR, and both
 * routes end in the private constructor, which rejects a null required field. Reading from and
 * writing to the Parcel handle the five fields in the same fixed order.
 */
package com.syvafen.android.data.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_PaymentConsistency extends PaymentConsistency {

    public static final Parcelable.Creator<AutoParcelGson_PaymentConsistency> CREATOR
            = new Parcelable.Creator<AutoParcelGson_PaymentConsistency>() {
        @Override
        public AutoParcelGson_PaymentConsistency createFromParcel(Parcel in) {
            return new AutoParcelGson_PaymentConsistency(in);
        }

        @Override
        public AutoParcelGson_PaymentConsistency[] newArray(int size) {
            return new AutoParcelGson_PaymentConsistency[size];
        }
    };

    private static final ClassLoader CL = AutoParcelGson_PaymentConsistency.class.getClassLoader();

    @SerializedName("starts_at")
    private final String startsAt;
    @SerializedName("ends_at")
    private final String endsAt;
    @SerializedName("total_price")
    private final Double totalPrice;
    @SerializedName("distance")
    private final Integer distance;
    @SerializedName("country")
    private final String country;

    /**
     * Only the three required fields are checked; distance and country are stored as given, even
     * when null.
     */
    private AutoParcelGson_PaymentConsistency(
            String startsAt,
            String endsAt,
            Double totalPrice,
            Integer distance,
            String country) {
        if (startsAt == null) {
            throw new NullPointerException("Null startsAt");
        }
        this.startsAt = startsAt;
        if (endsAt == null) {
            throw new NullPointerException("Null endsAt");
        }
        this.endsAt = endsAt;
        if (totalPrice == null) {
            throw new NullPointerException("Null totalPrice");
        }
        this.totalPrice = totalPrice;
        this.distance = distance;
        this.country = country;
    }

    @Override
    public String startsAt() {
        return startsAt;
    }

    @Override
    public String endsAt() {
        return endsAt;
    }

    @Override
    public Double totalPrice() {
        return totalPrice;
    }

    @Override
    public Integer distance() {
        return distance;
    }

    @Override
    public String country() {
        return country;
    }

    @Override
    public String toString() {
        return "PaymentConsistency{"
                + "startsAt=" + startsAt
                + ", endsAt=" + endsAt
                + ", totalPrice=" + totalPrice
                + ", distance=" + distance
                + ", country=" + country
                + "}";
    }

    /**
     * Matches any PaymentConsistency through its accessors. totalPrice is compared with
     * Double.equals, so 0.0 and -0.0 differ while NaN equals NaN.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PaymentConsistency) {
            PaymentConsistency that = (PaymentConsistency) o;
            return this.startsAt.equals(that.startsAt())
                    && this.endsAt.equals(that.endsAt())
                    && this.totalPrice.equals(that.totalPrice())
                    && (this.distance == null ? that.distance() == null : this.distance.equals(that.distance()))
                    && (this.country == null ? that.country() == null : this.country.equals(that.country()));
        }
        return false;
    }

    /**
     * Uses the same multiply-by-1000003-then-XOR chain in field order. A null distance or country
     * adds 0, so two objects with both optionals null still hash alike.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= startsAt.hashCode();
        h *= 1000003;
        h ^= endsAt.hashCode();
        h *= 1000003;
        h ^= totalPrice.hashCode();
        h *= 1000003;
        h ^= (distance == null) ? 0 : distance.hashCode();
        h *= 1000003;
        h ^= (country == null) ? 0 : country.hashCode();
        return h;
    }

    static final class Builder extends PaymentConsistency.Builder {
        /**
         * Bits 0 to 2 mark startsAt, endsAt and totalPrice as set. distance and country are not
         * tracked because they may stay null.
         */
        private final BitSet set$ = new BitSet();
        private String startsAt;
        private String endsAt;
        private Double totalPrice;
        private Integer distance;
        private String country;

        @Override
        public PaymentConsistency.Builder startsAt(String startsAt) {
            this.startsAt = startsAt;
            set$.set(0);
            return this;
        }

        @Override
        public PaymentConsistency.Builder endsAt(String endsAt) {
            this.endsAt = endsAt;
            set$.set(1);
            return this;
        }

        @Override
        public PaymentConsistency.Builder totalPrice(Double totalPrice) {
            this.totalPrice = totalPrice;
            set$.set(2);
            return this;
        }

        @Override
        public PaymentConsistency.Builder distance(Integer distance) {
            this.distance = distance;
            return this;
        }

        @Override
        public PaymentConsistency.Builder country(String country) {
            this.country = country;
            return this;
        }

        @Override
        public PaymentConsistency build() {
            // If only totalPrice was set, bits 0 and 1 are clear and the exception reads "Missing
            // required properties: startsAt endsAt".
            if (set$.cardinality() < 3) {
                String[] propertyNames = {
                        "startsAt",
                        "endsAt",
                        "totalPrice"};
                StringBuilder missing = new StringBuilder();
                for (int i = 0; i < propertyNames.length; i++) {
                    if (!set$.get(i)) {
                        missing.append(' ').append(propertyNames[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            AutoParcelGson_PaymentConsistency __result = new AutoParcelGson_PaymentConsistency(
                    this.startsAt,
                    this.endsAt,
                    this.totalPrice,
                    this.distance,
                    this.country);
            return __result;
        }
    }

    /**
     * The order must match writeToParcel exactly: a String, a String, a Double, an Integer and a
     * String.
     */
    private AutoParcelGson_PaymentConsistency(Parcel in) {
        this(
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (Double) in.readValue(CL),
                (Integer) in.readValue(CL),
                (String) in.readValue(CL)
        );    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The boxed Double and Integer go through writeValue, so a null distance or country survives
     * the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.startsAt);
        dest.writeValue(this.endsAt);
        dest.writeValue(this.totalPrice);
        dest.writeValue(this.distance);
        dest.writeValue(this.country);
    }
}
