/*
 * Holds an error's code, type and message as an immutable value. It can be built through the
 * nested Builder, read from a Parcel by CREATOR, or filled from JSON by Gson using the
 * SerializedName keys. Type is the only required value: the constructor rejects null, and the
 * Builder refuses to build until type(...) has been called. Values are read back from a Parcel by
 * position, so writeToParcel and the Parcel constructor must keep the same field order (code,
 * type, message).
 */
package com.syvafen.android.data.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_StripeError extends StripeError {

    @SerializedName("code")
    private final String code;
    @SerializedName("type")
    private final String type;
    @SerializedName("message")
    private final String message;

    /**
     * Both build() and the Parcel constructor end here, so a null type fails with
     * NullPointerException on either path; code and message may be null.
     */
    private AutoParcelGson_StripeError(
            String code,
            String type,
            String message) {
        this.code = code;
        if (type == null) {
            throw new NullPointerException("Null type");
        }
        this.type = type;
        this.message = message;
    }

    @Override
    public String code() {
        return code;
    }

    @Override
    public String type() {
        return type;
    }

    @Override
    public String message() {
        return message;
    }

    @Override
    public String toString() {
        return "StripeError{"
                + "code=" + code
                + ", type=" + type
                + ", message=" + message
                + "}";
    }

    /**
     * Accepts any StripeError, not only this class, and compares through its accessors. Nullable
     * fields count two nulls as equal, while type is compared directly because it is never null
     * here.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof StripeError) {
            StripeError that = (StripeError) o;
            return ((this.code == null) ? (that.code() == null) : this.code.equals(that.code()))
                    && (this.type.equals(that.type()))
                    && ((this.message == null) ? (that.message() == null) : this.message.equals(that.message()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and, for each field in order, multiplies by 1000003 and XORs in the field's
        // hash, with null counting as 0. Int overflow wraps, so with a null code h is 1000003
        // squared wrapped to -721379959 before type's hash is mixed in.
        int h = 1;
        h *= 1000003;
        h ^= (code == null) ? 0 : code.hashCode();
        h *= 1000003;
        h ^= type.hashCode();
        h *= 1000003;
        h ^= (message == null) ? 0 : message.hashCode();
        return h;
    }

    /**
     * Reads the three values in the order writeToParcel wrote them; CL resolves classes for
     * readValue.
     */
    private AutoParcelGson_StripeError(Parcel in) {
        this(
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL)
        );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.code);
        dest.writeValue(this.type);
        dest.writeValue(this.message);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AutoParcelGson_StripeError> CREATOR
            = new Parcelable.Creator<AutoParcelGson_StripeError>() {
        @Override
        public AutoParcelGson_StripeError createFromParcel(Parcel in) {
            return new AutoParcelGson_StripeError(in);
        }

        @Override
        public AutoParcelGson_StripeError[] newArray(int size) {
            return new AutoParcelGson_StripeError[size];
        }
    };

    /**
     * Read only when createFromParcel runs, after class initialization has finished, so declaring
     * it after CREATOR still leaves it set in time.
     */
    private static final ClassLoader CL = AutoParcelGson_StripeError.class.getClassLoader();

    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    static final class Builder extends StripeError.Builder {

        private String code;
        private String type;
        private String message;
        /**
         * Bit 0 records that type(...) was called; nothing tracks code and message because they
         * are optional.
         */
        private final BitSet set$ = new BitSet();

        @Override
        public StripeError.Builder code(String code) {
            this.code = code;
            return this;
        }

        @Override
        public StripeError.Builder type(String type) {
            this.type = type;
            set$.set(0);
            return this;
        }

        @Override
        public StripeError.Builder message(String message) {
            this.message = message;
            return this;
        }

        @Override
        public StripeError build() {
            // With one required property the check reduces to whether bit 0 is set, and the loop
            // then names type, giving "Missing required properties: type". Calling type(null)
            // still sets the bit, so that case reaches the constructor and fails with
            // NullPointerException instead.
            if (set$.cardinality() < 1) {
                String[] propertyNames = {"type"};
                StringBuilder missing = new StringBuilder();
                for (int i = 0; i < 1; i++) {
                    if (!set$.get(i)) {
                        missing.append(' ').append(propertyNames[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoParcelGson_StripeError(
                    this.code,
                    this.type,
                    this.message);
        }
    }

}
