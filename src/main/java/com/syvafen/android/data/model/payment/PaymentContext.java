/*
 * Bundles a Payment with its type, id and open flag, so the set can be put into a Parcel or
 * serialized as one object. Unlike the other payment models here, it has no JSON key mappings.
 */
package com.syvafen.android.data.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PaymentContext implements Parcelable, Serializable {

    public Payment payment;
    public String paymentType;
    public Long paymentId;
    public Boolean isOpen;

    public PaymentContext() {

    }

    protected PaymentContext(Parcel in) {
        this.payment = in.readParcelable(Payment.class.getClassLoader());
        this.paymentType = in.readString();
        // isOpen is read before paymentId, as in writeToParcel. A byte of 0 means null, 1 means
        // true and any other value means false.
        byte tmpIsOpen = in.readByte();
        this.isOpen = tmpIsOpen == 0 ? null : tmpIsOpen == 1;
        if (in.readByte() == 0) {
            this.paymentId = null;
        } else {
            this.paymentId = in.readLong();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested Payment is written through its own writeToParcel.
        dest.writeParcelable(this.payment, flags);
        dest.writeString(this.paymentType);
        dest.writeByte((byte) (isOpen == null ? 0 : isOpen ? 1 : 2));
        // A flag byte of 0 means no id follows; a flag of 1 is followed by the long value.
        if (this.paymentId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(this.paymentId);
        }
    }

    public static final Creator<PaymentContext> CREATOR = new Creator<PaymentContext>() {
        @Override
        public PaymentContext createFromParcel(Parcel source) {
            return new PaymentContext(source);
        }

        @Override
        public PaymentContext[] newArray(int size) {
            return new PaymentContext[size];
        }
    };
}
