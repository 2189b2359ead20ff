/*
 * Carries the booking part of a payment request, each field tied to a JSON key for Gson. It holds
 * the cdw level, coupon, trip reason and credit use, the payment method with its related ids, the
 * PayPal agreement id, card-saving consent, and the authentication id with its URL parameters. The
 * Parcel constructor and writeToParcel are a matched pair that must handle the same fields in the
 * same sequence, because a Parcel carries no field names. The nullable Booleans and the Long are
 * each preceded by a byte that records null.
 */
package com.syvafen.android.data.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.domain.payment.PaymentMethodType;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class PaymentBooking implements Parcelable, Serializable {

    @SerializedName("cdw_level")
    public String cdwLevel;

    @SerializedName("coupon_code")
    public String couponCode;

    @SerializedName("trip_reason")
    public PaymentMethodType tripReason;

    @SerializedName("use_credit")
    public Boolean useCredit;

    @SerializedName("payment_authentication_id")
    public Long paymentAuthenticationId;

    @SerializedName("remote_source_id")
    public String remoteSourceId;

    @SerializedName("payment_method_id")
    public String paymentMethodId;

    @SerializedName("deposit_payment_id")
    public String depositPaymentId;

    @SerializedName("booking_payment_id")
    public String bookingPaymentId;

    @SerializedName("paypal_billing_agreement_id")
    public String paypalBillingAgreementId;

    @SerializedName("payment_method")
    public PaymentMethodType paymentMethod;

    @SerializedName("save_credit_card_acceptance")
    public Boolean saveCreditCardAcceptance;

    @SerializedName("payment_authentication_params")
    public HashMap<String, String> paymentAuthentificationParams;

    public PaymentBooking() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must go at the same
     * position in both methods, or every later read shifts and returns the wrong values.
     */
    protected PaymentBooking(Parcel in) {
        this.cdwLevel = in.readString();
        this.couponCode = in.readString();
        this.tripReason = in.readParcelable(PaymentMethodType.class.getClassLoader());
        byte tmpUseCredit = in.readByte();
        this.useCredit = tmpUseCredit == 0 ? null : tmpUseCredit == 1;
        // A flag byte comes before the Long: 0 means null and no long follows, and any other value
        // means a long follows.
        if (in.readByte() == 0) {
            this.paymentAuthenticationId = null;
        } else {
            this.paymentAuthenticationId = in.readLong();
        }
        this.remoteSourceId = in.readString();
        this.paymentMethodId = in.readString();
        this.depositPaymentId = in.readString();
        this.bookingPaymentId = in.readString();
        this.paypalBillingAgreementId = in.readString();
        byte tmpSaveCreditCardAcceptance = in.readByte();
        this.saveCreditCardAcceptance = tmpSaveCreditCardAcceptance == 0 ? null : tmpSaveCreditCardAcceptance == 1;
        // The map is read back as a single Serializable and cast without a type check.
        this.paymentAuthentificationParams = (HashMap<String, String>) in.readSerializable();
        this.paymentMethod = in.readParcelable(PaymentMethodType.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cdwLevel);
        dest.writeString(this.couponCode);
        dest.writeParcelable(this.tripReason, flags);
        // Tri-state byte: null is 0, true is 1 and false is 2. The reader treats only 1 as true.
        dest.writeByte((byte) (useCredit == null ? 0 : useCredit ? 1 : 2));
        if (this.paymentAuthenticationId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(this.paymentAuthenticationId);
        }
        dest.writeString(this.remoteSourceId);
        dest.writeString(this.paymentMethodId);
        dest.writeString(this.depositPaymentId);
        dest.writeString(this.bookingPaymentId);
        dest.writeString(this.paypalBillingAgreementId);
        dest.writeByte((byte) (saveCreditCardAcceptance == null ? 0 : saveCreditCardAcceptance ? 1 : 2));
        // Written after saveCreditCardAcceptance and before paymentMethod, even though
        // paymentMethod is declared earlier. Only this write order matters, not the order of the
        // field declarations.
        dest.writeSerializable(this.paymentAuthentificationParams);
        dest.writeParcelable(this.paymentMethod, flags);
    }

    public static final Creator<PaymentBooking> CREATOR = new Creator<PaymentBooking>() {
        @Override
        public PaymentBooking createFromParcel(Parcel source) {
            return new PaymentBooking(source);
        }

        @Override
        public PaymentBooking[] newArray(int size) {
            return new PaymentBooking[size];
        }
    };
}
