/*
 * Holds an immutable bundle read from JSON through SerializedName keys: order, cdw, pricing and
 * payment-methods sections, plus a publishable key string. Unlike the other payment models it has
 * no Builder. Its package-private constructor is how code in this package creates it, and like the
 * Parcel constructor it rejects any null field. equals and hashCode rely on each section's own
 * equals and hashCode.
 */
package com.syvafen.android.data.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

final class AutoParcelGson_PaymentInfo extends PaymentInfo {

    public static final Parcelable.Creator<AutoParcelGson_PaymentInfo> CREATOR
            = new Parcelable.Creator<AutoParcelGson_PaymentInfo>() {
        @Override
        public AutoParcelGson_PaymentInfo createFromParcel(Parcel in) {
            return new AutoParcelGson_PaymentInfo(in);
        }

        @Override
        public AutoParcelGson_PaymentInfo[] newArray(int size) {
            return new AutoParcelGson_PaymentInfo[size];
        }
    };

    private static final ClassLoader CL = AutoParcelGson_PaymentInfo.class.getClassLoader();

    @SerializedName("order_section")
    private final OrderSection orderSection;
    @SerializedName("cdw_section")
    private final CdwSection cdwSection;
    @SerializedName("pricing_section")
    private final PricingSection pricingSection;
    @SerializedName("stripe_publishable_key")
    private final String stripePublishableKey;
    @SerializedName("payment_methods_section")
    private final PaymentMethodsSection paymentMethodsSection;

    /**
     * Package-private so other classes in this package can build it directly. All five arguments
     * are required, and they are checked in parameter order, so the first null found is the one
     * named in the exception.
     */
    AutoParcelGson_PaymentInfo(
            OrderSection orderSection,
            CdwSection cdwSection,
            PricingSection pricingSection,
            String stripePublishableKey,
            PaymentMethodsSection paymentMethodsSection) {
        if (orderSection == null) {
            throw new NullPointerException("Null orderSection");
        }
        this.orderSection = orderSection;
        if (cdwSection == null) {
            throw new NullPointerException("Null cdwSection");
        }
        this.cdwSection = cdwSection;
        if (pricingSection == null) {
            throw new NullPointerException("Null pricingSection");
        }
        this.pricingSection = pricingSection;
        if (stripePublishableKey == null) {
            throw new NullPointerException("Null stripePublishableKey");
        }
        this.stripePublishableKey = stripePublishableKey;
        if (paymentMethodsSection == null) {
            throw new NullPointerException("Null paymentMethodsSection");
        }
        this.paymentMethodsSection = paymentMethodsSection;
    }

    @Override
    public OrderSection orderSection() {
        return orderSection;
    }

    @Override
    public CdwSection cdwSection() {
        return cdwSection;
    }

    @Override
    public PricingSection pricingSection() {
        return pricingSection;
    }

    @Override
    public String stripePublishableKey() {
        return stripePublishableKey;
    }

    @Override
    public PaymentMethodsSection paymentMethodsSection() {
        return paymentMethodsSection;
    }

    @Override
    public String toString() {
        return "PaymentInfo{"
                + "orderSection=" + orderSection
                + ", cdwSection=" + cdwSection
                + ", pricingSection=" + pricingSection
                + ", stripePublishableKey=" + stripePublishableKey
                + ", paymentMethodsSection=" + paymentMethodsSection
                + "}";
    }

    /**
     * Compares all five fields with plain equals, which is safe because the constructor guarantees
     * none is null. The result for the sections depends on how each section class defines
     * equality.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PaymentInfo) {
            PaymentInfo that = (PaymentInfo) o;
            return this.orderSection.equals(that.orderSection())
                    && this.cdwSection.equals(that.cdwSection())
                    && this.pricingSection.equals(that.pricingSection())
                    && this.stripePublishableKey.equals(that.stripePublishableKey())
                    && this.paymentMethodsSection.equals(that.paymentMethodsSection());
        }
        return false;
    }

    /**
     * Uses the same 1000003 multiply-and-XOR chain over the five fields in declaration order, with
     * no null branches because every field is required.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= orderSection.hashCode();
        h *= 1000003;
        h ^= cdwSection.hashCode();
        h *= 1000003;
        h ^= pricingSection.hashCode();
        h *= 1000003;
        h ^= stripePublishableKey.hashCode();
        h *= 1000003;
        h ^= paymentMethodsSection.hashCode();
        return h;
    }

    /**
     * Reads back the three sections, the key string and the payment-methods section in
     * writeToParcel order. Each section type must be one that Parcel.writeValue can store and that
     * CL can load.
     */
    private AutoParcelGson_PaymentInfo(Parcel in) {
        this(
                (OrderSection) in.readValue(CL),
                (CdwSection) in.readValue(CL),
                (PricingSection) in.readValue(CL),
                (String) in.readValue(CL),
                (PaymentMethodsSection) in.readValue(CL)
        );    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the same order the Parcel constructor reads them; flags are ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.orderSection);
        dest.writeValue(this.cdwSection);
        dest.writeValue(this.pricingSection);
        dest.writeValue(this.stripePublishableKey);
        dest.writeValue(this.paymentMethodsSection);
    }
}
