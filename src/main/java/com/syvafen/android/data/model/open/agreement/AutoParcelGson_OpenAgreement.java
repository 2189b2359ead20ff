/*
 * Holds an open rental agreement as an immutable value: an optional rental id, a required state,
 * optional check-in and check-out data, and a required rental record. Gson fills the fields by
 * their @SerializedName keys. The CREATOR and writeToParcel move the same five values through an
 * Android Parcel in one fixed order. The nested Builder collects values and tracks the two
 * required ones in a BitSet, so it only constructs an instance once both were set. toBuilder seeds
 * a Builder from an existing instance so a copy can be changed.
 */
package com.syvafen.android.data.model.open.agreement;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_OpenAgreement extends OpenAgreement {

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel; newArray lets the
     * platform allocate typed arrays of them.
     */
    @SuppressWarnings("all")
    public static final Parcelable.Creator<AutoParcelGson_OpenAgreement> CREATOR
            = new Parcelable.Creator<AutoParcelGson_OpenAgreement>() {
        @Override
        public AutoParcelGson_OpenAgreement createFromParcel(Parcel source) {
            return new AutoParcelGson_OpenAgreement(source);
        }

        @Override
        public AutoParcelGson_OpenAgreement[] newArray(int size) {
            return new AutoParcelGson_OpenAgreement[size];
        }
    };
    /**
     * Passed to every readValue call so the Parcel can resolve the nested Parcelable classes of
     * this package when unmarshalling.
     */
    private static final ClassLoader CL = AutoParcelGson_OpenAgreement.class.getClassLoader();
    @SerializedName("rental_id")
    private final Long rentalId;
    @SerializedName("state")
    private final OpenAgreementState state;
    @SerializedName("checkin")
    private final OpenAgreementCheckin checkin;
    @SerializedName("checkout")
    private final OpenAgreementCheckout checkout;
    @SerializedName("rental")
    private final OpenAgreementRental rental;

    /**
     * The Builder and the Parcel path both end here. rentalId, checkin and checkout may be null,
     * but a null state or rental throws NullPointerException, so every instance carries both.
     */
    private AutoParcelGson_OpenAgreement(
            Long rentalId, OpenAgreementState state, OpenAgreementCheckin checkin, final OpenAgreementCheckout checkout, final OpenAgreementRental rental) {
        this.rentalId = rentalId;
        if (state == null) {
            throw new NullPointerException("Null state");
        }
        this.state = state;
        this.checkin = checkin;
        this.checkout = checkout;
        if (rental == null) {
            throw new NullPointerException("Null rental");
        }
        this.rental = rental;
    }

    @Override
    public Long rentalId() {
        return rentalId;
    }

    @Override
    public OpenAgreementState state() {
        return state;
    }

    @Override
    public OpenAgreementCheckin checkin() {
        return checkin;
    }

    @Override
    public OpenAgreementCheckout checkout() {
        return checkout;
    }

    @Override
    public OpenAgreementRental rental() {
        return rental;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof OpenAgreement) {
            final OpenAgreement that = (OpenAgreement) o;
            // Compares each field with the other object's accessor, so any OpenAgreement holding
            // equal values matches. State and rental are dereferenced without a null guard because
            // the constructor never lets them be null.
            return (this.rentalId == null
                    ? that.rentalId() == null : this.rentalId.equals(that.rentalId()))
                    && (this.state.equals(that.state()))
                    && (this.checkin == null
                    ? that.checkin() == null : this.checkin.equals(that.checkin()))
                    && (this.checkout == null
                    ? that.checkout() == null : this.checkout.equals(that.checkout()))
                    && (this.rental.equals(that.rental()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order by multiplying by 1000003 and then XOR-ing in the
        // next hash, with 0 for a null field. Arithmetic wraps on int overflow, and equal
        // instances always give equal results.
        int h = 1;
        h *= 1000003;
        h ^= (rentalId == null) ? 0 : this.rentalId.hashCode();
        h *= 1000003;
        h ^= this.state.hashCode();
        h *= 1000003;
        h ^= (checkin == null) ? 0 : this.checkin.hashCode();
        h *= 1000003;
        h ^= (checkout == null) ? 0 : this.checkout.hashCode();
        h *= 1000003;
        h ^= this.rental.hashCode();
        return h;
    }

    /**
     * Reads the five values in exactly the order writeToParcel writes them; reordering either side
     * makes a cast throw ClassCastException. A parcel carrying a null state or rental fails in the
     * delegated constructor.
     */
    private AutoParcelGson_OpenAgreement(Parcel in) {
        this(
                (Long) in.readValue(CL),
                (OpenAgreementState) in.readValue(CL),
                (OpenAgreementCheckin) in.readValue(CL),
                (OpenAgreementCheckout) in.readValue(CL),
                (OpenAgreementRental) in.readValue(CL)
        );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(rentalId);
        dest.writeValue(state);
        dest.writeValue(checkin);
        dest.writeValue(checkout);
        dest.writeValue(rental);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public OpenAgreement.Builder toBuilder() {
        return new Builder(this);
    }

    static final class Builder extends OpenAgreement.Builder {

        /**
         * Bit 0 records that state was set and bit 1 that rental was set; the optional fields have
         * no bit.
         */
        private final BitSet setProperties = new BitSet();
        private Long rentalId;
        private OpenAgreementState state;
        private OpenAgreementCheckin checkin;
        private OpenAgreementCheckout checkout;
        private OpenAgreementRental rental;

        Builder() {
        }

        /**
         * Copies through the setters, so the required bits end up set just as if the caller had
         * called each setter.
         */
        Builder(OpenAgreement source) {
            rentalId(source.rentalId());
            state(source.state());
            checkin(source.checkin());
            checkout(source.checkout());
            rental(source.rental());
        }

        @Override
        public OpenAgreement.Builder rentalId(Long rentalId) {
            this.rentalId = rentalId;
            return this;
        }

        public OpenAgreement.Builder state(OpenAgreementState state) {
            this.state = state;
            // The bit is set even for a null argument, so a null state passes the build check and
            // then fails with NullPointerException in the constructor.
            setProperties.set(0);
            return this;
        }

        @Override
        public OpenAgreement.Builder checkin(OpenAgreementCheckin checkin) {
            this.checkin = checkin;
            return this;
        }

        @Override
        public OpenAgreement.Builder checkout(OpenAgreementCheckout checkout) {
            this.checkout = checkout;
            return this;
        }

        public OpenAgreement.Builder rental(OpenAgreementRental rental) {
            this.rental = rental;
            setProperties.set(1);
            return this;
        }

        @Override
        public OpenAgreement build() {
            // Fewer than two set bits means state, rental or both were never set, and the loop
            // names each missing one in bit order. For example, after calling only state(...), bit
            // 1 is clear, so the message reads "Missing required properties: rental".
            if (setProperties.cardinality() < 2) {
                String[] propertyNames = {
                        "state",
                        "rental"
                };
                StringBuilder missing = new StringBuilder();
                for (int i = 0; i < 2; i++) {
                    if (!setProperties.get(i)) {
                        missing.append(' ').append(propertyNames[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoParcelGson_OpenAgreement(
                    rentalId,
                    state,
                    checkin,
                    checkout,
                    rental);
        }
    }
}
