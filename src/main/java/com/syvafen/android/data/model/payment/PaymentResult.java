/*
 * Holds the server's answer to a payment, filled by Gson from JSON keys. It carries a status code,
 * a client secret, payment and card ids, rental instructions, an alert tied to a pre-Stripe
 * action, tracking data, an action subject and a first-booking flag. isRequiredStripeAction checks
 * the code for one specific status. The object can be rebuilt from a Parcel, which must be read in
 * the same order writeToParcel writes it.
 */
package com.syvafen.android.data.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.common.Alert;
import com.google.gson.annotations.SerializedName;

public class PaymentResult implements Parcelable {

    @SerializedName("client_secret")
    public String clientSecret;

    @SerializedName("code")
    public String code;

    @SerializedName("booking_payment_id")
    public String bookingPaymentId;

    @SerializedName("deposit_payment_id")
    public String depositPaymentId;

    @SerializedName("credit_card_id")
    public Long creditCardId;

    @SerializedName("rental_instructions")
    public RentalInstruction rentalInstruction;

    @SerializedName("alert_pre_stripe_action")
    public Alert alert;

    @SerializedName("tracking_params")
    public TrackingParams trackingParams;

    @SerializedName("is_first_booking")
    public boolean isFirstBooking;

    @SerializedName("action_subject")
    public String actionSubject;

    public final boolean isRequiredStripeAction() {
        // Putting the literal first means a null code does not throw. A null code, or any code
        // other than this one, gives false.
        return "requires_stripe_action".equals(code);
    }

    /**
     * The only constructor shown; it is protected and is used by CREATOR.
     */
    protected PaymentResult(Parcel in) {
        this.clientSecret = in.readString();
        this.code = in.readString();
        this.bookingPaymentId = in.readString();
        this.depositPaymentId = in.readString();
        // The flag byte is read first, and a long follows only when that byte is non-zero, so a
        // flag of 0 yields null.
        this.creditCardId = in.readByte() == 0 ? null : in.readLong();
        this.rentalInstruction = in.readParcelable(RentalInstruction.class.getClassLoader());
        this.alert = in.readParcelable(Alert.class.getClassLoader());
        this.trackingParams = in.readParcelable(TrackingParams.class.getClassLoader());
        this.actionSubject = in.readString();
        // Stored as a primitive, so it has no null state. It is written last as one byte, 1 for
        // true and 0 for false.
        this.isFirstBooking = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.clientSecret);
        dest.writeString(this.code);
        dest.writeString(this.bookingPaymentId);
        dest.writeString(this.depositPaymentId);

        if (this.creditCardId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(this.creditCardId);
        }

        dest.writeParcelable(this.rentalInstruction, flags);
        dest.writeParcelable(this.alert, flags);
        dest.writeParcelable(this.trackingParams, flags);
        dest.writeString(this.actionSubject);
        dest.writeByte(this.isFirstBooking ? (byte) 1 : 0);
    }

    public static final Creator<PaymentResult> CREATOR = new Creator<PaymentResult>() {
        @Override
        public PaymentResult createFromParcel(Parcel source) {
            return new PaymentResult(source);
        }

        @Override
        public PaymentResult[] newArray(int size) {
            return new PaymentResult[size];
        }
    };
}
