/*
 * Holds an immutable triple of payment, paymentType and paymentId, all required. It has no JSON
 * key mapping, so it is made with the Builder or restored from a Parcel. Both routes pass through
 * the private constructor, which throws NullPointerException for any null field. The nested
 * Payment is written with Parcel.writeValue and read back with this class's class loader, so its
 * type must be one that writeValue can store.
 */
package com.syvafen.android.data.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.BitSet;

final class AutoParcelGson_PaymentContext extends PaymentContext {

    public static final Parcelable.Creator<AutoParcelGson_PaymentContext> CREATOR
            = new Parcelable.Creator<AutoParcelGson_PaymentContext>() {
        @Override
        public AutoParcelGson_PaymentContext createFromParcel(Parcel in) {
            return new AutoParcelGson_PaymentContext(in);
        }

        @Override
        public AutoParcelGson_PaymentContext[] newArray(int size) {
            return new AutoParcelGson_PaymentContext[size];
        }
    };

    private static final ClassLoader CL = AutoParcelGson_PaymentContext.class.getClassLoader();

    private final Payment payment;
    private final String paymentType;
    private final Long paymentId;

    /**
     * Every field is required here, which is why equals and hashCode below need no null checks.
     */
    private AutoParcelGson_PaymentContext(
            Payment payment,
            String paymentType,
            Long paymentId) {
        if (payment == null) {
            throw new NullPointerException("Null payment");
        }
        this.payment = payment;
        if (paymentType == null) {
            throw new NullPointerException("Null paymentType");
        }
        this.paymentType = paymentType;
        if (paymentId == null) {
            throw new NullPointerException("Null paymentId");
        }
        this.paymentId = paymentId;
    }

    @Override
    public Payment payment() {
        return payment;
    }

    @Override
    public String paymentType() {
        return paymentType;
    }

    @Override
    public Long paymentId() {
        return paymentId;
    }

    @Override
    public String toString() {
        return "PaymentContext{"
                + "payment=" + payment
                + ", paymentType=" + paymentType
                + ", paymentId=" + paymentId
                + "}";
    }

    /**
     * Delegates to payment.equals, so whether two contexts match depends on how Payment defines
     * equality.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PaymentContext) {
            PaymentContext that = (PaymentContext) o;
            return this.payment.equals(that.payment())
                    && this.paymentType.equals(that.paymentType())
                    && this.paymentId.equals(that.paymentId());
        }
        return false;
    }

    /**
     * Starting from 1, the hash is multiplied by 1000003 and XORed with each field's hash: payment
     * first, then paymentType, then paymentId.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= payment.hashCode();
        h *= 1000003;
        h ^= paymentType.hashCode();
        h *= 1000003;
        h ^= paymentId.hashCode();
        return h;
    }

    static final class Builder extends PaymentContext.Builder {
        /**
         * All three bits must be set before build() succeeds.
         */
        private final BitSet set$ = new BitSet();
        private Payment payment;
        private String paymentType;
        private Long paymentId;

        @Override
        public PaymentContext.Builder payment(Payment payment) {
            this.payment = payment;
            set$.set(0);
            return this;
        }

        @Override
        public PaymentContext.Builder paymentType(String paymentType) {
            this.paymentType = paymentType;
            set$.set(1);
            return this;
        }

        @Override
        public PaymentContext.Builder paymentId(Long paymentId) {
            this.paymentId = paymentId;
            set$.set(2);
            return this;
        }

        @Override
        public PaymentContext build() {
            // build() throws and lists each unset name. If only payment and paymentType were
            // given, the message is "Missing required properties: paymentId".
            if (set$.cardinality() < 3) {
                String[] propertyNames = {
                        "payment",
                        "paymentType",
                        "paymentId"};
                StringBuilder missing = new StringBuilder();
                for (int i = 0; i < propertyNames.length; i++) {
                    if (!set$.get(i)) {
                        missing.append(' ').append(propertyNames[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            AutoParcelGson_PaymentContext __result = new AutoParcelGson_PaymentContext(
                    this.payment,
                    this.paymentType,
                    this.paymentId);
            return __result;
        }
    }

    /**
     * Reads a Payment, a String and a Long in the order writeToParcel wrote them.
     */
    private AutoParcelGson_PaymentContext(Parcel in) {
        this(
                (Payment) in.readValue(CL),
                (String) in.readValue(CL),
                (Long) in.readValue(CL)
        );    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.payment);
        dest.writeValue(this.paymentType);
        dest.writeValue(this.paymentId);
    }
}
