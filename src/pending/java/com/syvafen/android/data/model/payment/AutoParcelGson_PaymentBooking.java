/*
 * Holds an immutable booking-payment request with three required values (cdwLevel, useCredit,
 * paymentMethod) and five optional ones, and Gson maps JSON keys onto the fields through
 * SerializedName. Instances are made by the nested Builder or rebuilt from a Parcel through
 * CREATOR, and both routes end in the private checking constructor. writeToParcel and the Parcel
 * constructor must handle the eight fields in the same order, because values are read back by
 * position. equals and hashCode both use every field, so they stay consistent with each other.
 */
package com.syvafen.android.data.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;
import java.util.HashMap;

final class AutoParcelGson_PaymentBooking extends PaymentBooking {

    /**
     * Android finds this static field by name to rebuild instances from a Parcel. createFromParcel
     * hands off to the private Parcel constructor, and newArray only allocates an empty typed
     * array.
     */
    public static final Parcelable.Creator<AutoParcelGson_PaymentBooking> CREATOR
            = new Parcelable.Creator<AutoParcelGson_PaymentBooking>() {
        @Override
        public AutoParcelGson_PaymentBooking createFromParcel(Parcel in) {
            return new AutoParcelGson_PaymentBooking(in);
        }

        @Override
        public AutoParcelGson_PaymentBooking[] newArray(int size) {
            return new AutoParcelGson_PaymentBooking[size];
        }
    };

    /**
     * Passed to every readValue call so that classes belonging to this app, and not only platform
     * types, can be resolved while unparcelling.
     */
    private static final ClassLoader CL = AutoParcelGson_PaymentBooking.class.getClassLoader();

    @SerializedName("cdw_level")
    private final String cdwLevel;
    @SerializedName("coupon_code")
    private final String couponCode;
    @SerializedName("use_credit")
    private final Boolean useCredit;
    @SerializedName("payment_authentication_id")
    private final Long paymentAuthenticationId;
    /**
     * Exposed as the concrete HashMap type and may be null; equals treats null as matching only
     * another null.
     */
    @SerializedName("payment_authentication_params")
    private final HashMap<String, String> paymentAuthentificationParams;
    @SerializedName("remote_source_id")
    private final String remoteSourceId;
    @SerializedName("paypal_billing_agreement_id")
    private final String paypalBillingAgreementId;
    @SerializedName("payment_method")
    private final String paymentMethod;

    /**
     * Only cdwLevel, useCredit and paymentMethod are null-checked, and a null throws
     * NullPointerException naming that field. The Builder and the Parcel constructor both pass
     * through here, so a Parcel holding a null paymentMethod fails when it is recreated.
     */
    private AutoParcelGson_PaymentBooking(
            String cdwLevel,
            String couponCode,
            Boolean useCredit,
            Long paymentAuthenticationId,
            HashMap<String, String> paymentAuthentificationParams,
            String remoteSourceId,
            String paypalBillingAgreementId,
            String paymentMethod) {
        if (cdwLevel == null) {
            throw new NullPointerException("Null cdwLevel");
        }
        this.cdwLevel = cdwLevel;
        this.couponCode = couponCode;
        if (useCredit == null) {
            throw new NullPointerException("Null useCredit");
        }
        this.useCredit = useCredit;
        this.paymentAuthenticationId = paymentAuthenticationId;
        this.paymentAuthentificationParams = paymentAuthentificationParams;
        this.remoteSourceId = remoteSourceId;
        this.paypalBillingAgreementId = paypalBillingAgreementId;
        if (paymentMethod == null) {
            throw new NullPointerException("Null paymentMethod");
        }
        this.paymentMethod = paymentMethod;
    }

    @Override
    public String cdwLevel() {
        return cdwLevel;
    }

    @Override
    public String couponCode() {
        return couponCode;
    }

    @Override
    public Boolean useCredit() {
        return useCredit;
    }

    @Override
    public Long paymentAuthenticationId() {
        return paymentAuthenticationId;
    }

    @Override
    public HashMap<String, String> paymentAuthentificationParams() {
        return paymentAuthentificationParams;
    }

    @Override
    public String remoteSourceId() {
        return remoteSourceId;
    }

    @Override
    public String paypalBillingAgreementId() {
        return paypalBillingAgreementId;
    }

    @Override
    public String paymentMethod() {
        return paymentMethod;
    }

    @Override
    public String toString() {
        return "PaymentBooking{"
                + "cdwLevel=" + cdwLevel
                + ", couponCode=" + couponCode
                + ", useCredit=" + useCredit
                + ", paymentAuthenticationId=" + paymentAuthenticationId
                + ", paymentAuthentificationParams=" + paymentAuthentificationParams
                + ", remoteSourceId=" + remoteSourceId
                + ", paypalBillingAgreementId=" + paypalBillingAgreementId
                + ", paymentMethod=" + paymentMethod
                + "}";
    }

    /**
     * Accepts any PaymentBooking, not only this class, and reads the other object through its
     * accessors. Required fields use plain equals because the constructor rules out null. Optional
     * fields use a null-aware check, so two nulls match but a null and a value do not.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PaymentBooking) {
            PaymentBooking that = (PaymentBooking) o;
            return this.cdwLevel.equals(that.cdwLevel())
                    && (this.couponCode == null ? that.couponCode() == null : this.couponCode.equals(that.couponCode()))
                    && this.useCredit.equals(that.useCredit())
                    && (this.paymentAuthenticationId == null ? that.paymentAuthenticationId() == null : this.paymentAuthenticationId.equals(that.paymentAuthenticationId()))
                    && (this.paymentAuthentificationParams == null ? that.paymentAuthentificationParams() == null : this.paymentAuthentificationParams.equals(that.paymentAuthentificationParams()))
                    && (this.remoteSourceId == null ? that.remoteSourceId() == null : this.remoteSourceId.equals(that.remoteSourceId()))
                    && (this.paypalBillingAgreementId == null ? that.paypalBillingAgreementId() == null : this.paypalBillingAgreementId.equals(that.paypalBillingAgreementId()))
                    && this.paymentMethod.equals(that.paymentMethod());
        }
        return false;
    }

    /**
     * Multiplies by 1000003 and XORs in each field's hash in declaration order, with a null
     * optional adding 0. Starting from h = 1, the first step gives 1000003, which is then XORed
     * with cdwLevel.hashCode(); int overflow simply wraps. Every field compared by equals feeds
     * in, so equal objects get equal hashes.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= cdwLevel.hashCode();
        h *= 1000003;
        h ^= (couponCode == null) ? 0 : couponCode.hashCode();
        h *= 1000003;
        h ^= useCredit.hashCode();
        h *= 1000003;
        h ^= (paymentAuthenticationId == null) ? 0 : paymentAuthenticationId.hashCode();
        h *= 1000003;
        h ^= (paymentAuthentificationParams == null) ? 0 : paymentAuthentificationParams.hashCode();
        h *= 1000003;
        h ^= (remoteSourceId == null) ? 0 : remoteSourceId.hashCode();
        h *= 1000003;
        h ^= (paypalBillingAgreementId == null) ? 0 : paypalBillingAgreementId.hashCode();
        h *= 1000003;
        h ^= paymentMethod.hashCode();
        return h;
    }

    /**
     * Setters can be called in any order and repeatedly, and the last value wins. Each build()
     * call makes a new instance from the current values.
     */
    static final class Builder extends PaymentBooking.Builder {
        /**
         * Bit 0 tracks cdwLevel, bit 1 useCredit and bit 2 paymentMethod; optional setters leave
         * it alone. A bit is set even when the value passed is null, so build() passes the count
         * check and the constructor then throws NullPointerException.
         */
        private final BitSet set$ = new BitSet();
        private String cdwLevel;
        private String couponCode;
        private Boolean useCredit;
        private Long paymentAuthenticationId;
        private HashMap<String, String> paymentAuthentificationParams;
        private String remoteSourceId;
        private String paypalBillingAgreementId;
        private String paymentMethod;

        @Override
        public PaymentBooking.Builder cdwLevel(String cdwLevel) {
            this.cdwLevel = cdwLevel;
            set$.set(0);
            return this;
        }

        @Override
        public PaymentBooking.Builder couponCode(String couponCode) {
            this.couponCode = couponCode;
            return this;
        }

        @Override
        public PaymentBooking.Builder useCredit(Boolean useCredit) {
            this.useCredit = useCredit;
            set$.set(1);
            return this;
        }

        @Override
        public PaymentBooking.Builder paymentAuthenticationId(Long paymentAuthenticationId) {
            this.paymentAuthenticationId = paymentAuthenticationId;
            return this;
        }

        @Override
        public PaymentBooking.Builder paymentAuthentificationParams(HashMap<String, String> paymentAuthentificationParams) {
            this.paymentAuthentificationParams = paymentAuthentificationParams;
            return this;
        }

        @Override
        public PaymentBooking.Builder remoteSourceId(String remoteSourceId) {
            this.remoteSourceId = remoteSourceId;
            return this;
        }

        @Override
        public PaymentBooking.Builder paypalBillingAgreementId(String paypalBillingAgreementId) {
            this.paypalBillingAgreementId = paypalBillingAgreementId;
            return this;
        }

        @Override
        public PaymentBooking.Builder paymentMethod(String paymentMethod) {
            this.paymentMethod = paymentMethod;
            set$.set(2);
            return this;
        }

        @Override
        public PaymentBooking build() {
            // Fewer than three bits means at least one required setter was never called. With only
            // cdwLevel set, bits 1 and 2 are clear and the message becomes "Missing required
            // properties: useCredit paymentMethod".
            if (set$.cardinality() < 3) {
                // The position of each name here must match the bit number its setter sets.
                String[] propertyNames = {
                        "cdwLevel",
                        "useCredit",
                        "paymentMethod"};
                StringBuilder missing = new StringBuilder();
                for (int i = 0; i < propertyNames.length; i++) {
                    if (!set$.get(i)) {
                        missing.append(' ').append(propertyNames[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            AutoParcelGson_PaymentBooking __result = new AutoParcelGson_PaymentBooking(
                    this.cdwLevel,
                    this.couponCode,
                    this.useCredit,
                    this.paymentAuthenticationId,
                    this.paymentAuthentificationParams,
                    this.remoteSourceId,
                    this.paypalBillingAgreementId,
                    this.paymentMethod);
            return __result;
        }
    }

    /**
     * Reads the eight values in the order writeToParcel wrote them. Reordering either side gives a
     * ClassCastException or values assigned to the wrong fields. A null that was written comes
     * back as null and then meets the constructor's required-field checks.
     */
    private AutoParcelGson_PaymentBooking(Parcel in) {
        this(
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (Boolean) in.readValue(CL),
                (Long) in.readValue(CL),
                (HashMap<String, String>) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL)
        );    }

    /**
     * Returns 0 because the flattened contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeValue tags each value with its type, which lets nulls and the HashMap make the round
     * trip; flags are ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.cdwLevel);
        dest.writeValue(this.couponCode);
        dest.writeValue(this.useCredit);
        dest.writeValue(this.paymentAuthenticationId);
        dest.writeValue(this.paymentAuthentificationParams);
        dest.writeValue(this.remoteSourceId);
        dest.writeValue(this.paypalBillingAgreementId);
        dest.writeValue(this.paymentMethod);
    }
}
