/*
 * Immutable confirmation details: a numeric order id and a required confirmation URL, which Gson
 * maps from order_id and confirm_url. The id is a primitive long, so it can never be null; it is
 * boxed when written to a Parcel and unboxed when read back. Equality, hashing and toString
 * combine the id with the URL.
 */
package com.syvafen.android.data.model.match;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

final class AutoParcelGson_MatchDriver_ConfirmationSection extends MatchDriver.ConfirmationSection {
    public static final Parcelable.Creator<AutoParcelGson_MatchDriver_ConfirmationSection> CREATOR = new Parcelable.Creator<AutoParcelGson_MatchDriver_ConfirmationSection>() {
        @Override
        public AutoParcelGson_MatchDriver_ConfirmationSection createFromParcel(Parcel source) {
            return new AutoParcelGson_MatchDriver_ConfirmationSection(source);
        }

        @Override
        public AutoParcelGson_MatchDriver_ConfirmationSection[] newArray(int size) {
            return new AutoParcelGson_MatchDriver_ConfirmationSection[size];
        }
    };

    @SerializedName("order_id")
    private final long orderId;
    @SerializedName("confirm_url")
    private final String confirmUrl;

    /**
     * Only the URL is checked; a primitive long has no null state to reject.
     */
    AutoParcelGson_MatchDriver_ConfirmationSection(long orderId, String confirmUrl) {
        this.orderId = orderId;
        if (confirmUrl == null) {
            throw new NullPointerException("Null confirmUrl");
        }
        this.confirmUrl = confirmUrl;
    }

    @Override
    public long getOrderId() {
        return orderId;
    }

    @Override
    public String getConfirmUrl() {
        return confirmUrl;
    }

    @Override
    public String toString() {
        return "ConfirmationSection{"
                + "orderId=" + orderId + ", "
                + "confirmUrl=" + confirmUrl
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof MatchDriver.ConfirmationSection) {
            MatchDriver.ConfirmationSection that = (MatchDriver.ConfirmationSection) o;
            // Compares the primitive id with == and the URL with String.equals.
            return (this.orderId == that.getOrderId())
                    && (this.confirmUrl.equals(that.getConfirmUrl()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1000003;
        // Folds the long into an int the same way Long.hashCode does. For example, an id of 2^32 +
        // 5 gives high half 1; xor with the whole value leaves 2^32 + 4, and the int cast keeps 4.
        h ^= (int) ((this.orderId >>> 32) ^ this.orderId);
        h *= 1000003;
        h ^= this.confirmUrl.hashCode();
        return h;
    }

    private AutoParcelGson_MatchDriver_ConfirmationSection(Parcel in) {
        // writeValue stored the long as a Long, so the cast and longValue undo that. A null in
        // that slot would throw NullPointerException while unboxing.
        this(((Long) in.readValue(CL)).longValue(),
                (String) in.readValue(CL));
    }

    private static final ClassLoader CL = AutoParcelGson_MatchDriver_ConfirmationSection.class.getClassLoader();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Autoboxes the long; the Parcel constructor depends on this being read back as a Long.
        dest.writeValue(orderId);
        dest.writeValue(confirmUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
