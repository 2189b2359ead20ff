/*
 * Holds the payment request sent with a booking: the booking details, a consistency block, a
 * holder-check flag and legal data, each mapped to a JSON key for Gson. Two static copy helpers
 * build a new Payment around a fresh PaymentBooking, so one booking field can be replaced without
 * touching the caller's object. The consistency and legal objects are shared by reference between
 * the copies. Parcel support writes and reads the four fields in one fixed order, and packs the
 * Boolean into a single byte so that null survives the round trip.
 */
package com.syvafen.android.data.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class Payment implements Parcelable, Serializable {

    @SerializedName("booking")
    public PaymentBooking booking;

    @SerializedName("consistency")
    public PaymentConsistency consistency;

    @SerializedName("skip_holder_check")
    public Boolean skipHolderCheck;

    @SerializedName("legal")
    public Legal legal;

    /**
     * Needs payment and payment.booking to be non-null, or a NullPointerException is thrown. Ten
     * booking fields are copied and the agreement id is replaced. paymentAuthenticationId and
     * paymentAuthentificationParams are not copied, so both are null in the new booking.
     */
    public static Payment copyWithPaypalBillingAgreementId(Payment payment, String paypalBillingAgreementId) {
        PaymentBooking paymentBooking = new PaymentBooking();
        paymentBooking.cdwLevel = payment.booking.cdwLevel;
        paymentBooking.couponCode = payment.booking.couponCode;
        paymentBooking.tripReason = payment.booking.tripReason;
        paymentBooking.useCredit = payment.booking.useCredit;
        paymentBooking.remoteSourceId = payment.booking.remoteSourceId;
        paymentBooking.paymentMethodId = payment.booking.paymentMethodId;
        paymentBooking.bookingPaymentId = payment.booking.bookingPaymentId;
        paymentBooking.depositPaymentId = payment.booking.depositPaymentId;
        paymentBooking.saveCreditCardAcceptance = payment.booking.saveCreditCardAcceptance;
        paymentBooking.paymentMethod = payment.booking.paymentMethod;
        paymentBooking.paypalBillingAgreementId = paypalBillingAgreementId;

        Payment paymentResult = new Payment();
        paymentResult.booking = paymentBooking;
        paymentResult.consistency = payment.consistency;
        paymentResult.skipHolderCheck = payment.skipHolderCheck;
        paymentResult.legal = payment.legal;

        return paymentResult;
    }

    /**
     * Like copyWithPaypalBillingAgreementId, for the 3DS verification's return: the booking is copied
     * with the payment authentication's id and the parameters of the URL it came back with.
     */
    public static Payment copyWithPaymentParams(Payment payment, Long paymentAuthenticationId,
                                                HashMap<String, String> paymentAuthentificationParams) {
        // Passes the existing agreement id back in, so only the two authentication fields differ
        // from the source booking, which stays unchanged.
        Payment paymentResult = copyWithPaypalBillingAgreementId(payment, payment.booking.paypalBillingAgreementId);
        paymentResult.booking.paymentAuthenticationId = paymentAuthenticationId;
        paymentResult.booking.paymentAuthentificationParams = paymentAuthentificationParams;
        return paymentResult;
    }

    public Payment() {

    }

    protected Payment(Parcel in) {
        this.booking = in.readParcelable(PaymentBooking.class.getClassLoader());
        this.consistency = in.readParcelable(PaymentConsistency.class.getClassLoader());
        byte tmpSkipHolderCheck = in.readByte();
        // Byte 0 means null, 1 means true and any other value means false, mirroring the encoding
        // in writeToParcel.
        this.skipHolderCheck = tmpSkipHolderCheck == 0 ? null : tmpSkipHolderCheck == 1;
        this.legal = in.readParcelable(Legal.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.booking, flags);
        dest.writeParcelable(this.consistency, flags);
        // Encodes null as 0, true as 1 and false as 2. These four writes must stay in the same
        // order as the constructor's reads.
        dest.writeByte((byte) (skipHolderCheck == null ? 0 : skipHolderCheck ? 1 : 2));
        dest.writeParcelable(this.legal, flags);
    }

    public static final Creator<Payment> CREATOR = new Creator<Payment>() {
        @Override
        public Payment createFromParcel(Parcel source) {
            return new Payment(source);
        }

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };
}
