/*
 * Holds one choosable option of a filter: a localized label, an optional value, a selected flag
 * and an optional icon URL, filled from JSON through the Gson keys or from a Parcel. The
 * constructor is private, so within this class only the Parcel path through CREATOR builds
 * instances, and it rejects a null label. equals, hashCode and the Parcel methods cover the same
 * four fields in the same order.
 */
package com.syvafen.android.data.model.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_OrderFilterValue extends OrderFilterValue {


    public static final Parcelable.Creator<AutoParcelGson_OrderFilterValue> CREATOR = new Parcelable.Creator<AutoParcelGson_OrderFilterValue>() {
        @Override
        public AutoParcelGson_OrderFilterValue createFromParcel(Parcel in) {
            return new AutoParcelGson_OrderFilterValue(in);
        }

        @Override
        public AutoParcelGson_OrderFilterValue[] newArray(int size) {
            return new AutoParcelGson_OrderFilterValue[size];
        }
    };
    private static final ClassLoader classLoader = AutoParcelGson_OrderFilterValue.class.getClassLoader();

    @SerializedName(value = "localized_label")
    private final String localizedLabel;
    @SerializedName(value = "value")
    private final String value;
    @SerializedName(value = "selected")
    private final boolean selected;
    @SerializedName(value = "icon_url")
    private final String iconUrl;

    /**
     * Only localizedLabel is required and throws NullPointerException when null. value and iconUrl
     * may be null.
     */
    private AutoParcelGson_OrderFilterValue(
            String localizedLabel,
            String value,
            boolean selected,
            String iconUrl) {
        if (localizedLabel == null) {
            throw new NullPointerException("Null localizedLabel");
        }
        this.localizedLabel = localizedLabel;
        this.value = value;
        this.selected = selected;
        this.iconUrl = iconUrl;
    }

    @Override
    public String getLocalizedLabel() {
        return localizedLabel;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String toString() {
        return "OrderFilterValue{"
                + "localizedLabel=" + localizedLabel + ", "
                + "value=" + value + ", "
                + "selected=" + selected + ", "
                + "iconUrl=" + iconUrl
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof OrderFilterValue) {
            OrderFilterValue that = (OrderFilterValue) o;
            // Accepts any OrderFilterValue through its getters. The label is compared directly
            // because the constructor keeps it non-null.
            return (this.localizedLabel.equals(that.getLocalizedLabel()))
                    && (this.value == null ? that.getValue() == null : this.value.equals(that.getValue()))
                    && (this.selected == that.isSelected())
                    && (this.iconUrl == null ? that.getIconUrl() == null : this.iconUrl.equals(that.getIconUrl()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1000003;
        h ^= this.localizedLabel.hashCode();
        h *= 1000003;
        h ^= (this.value == null) ? 0 : this.value.hashCode();
        h *= 1000003;
        // Uses the Boolean.hashCode constants 1231 and 1237, so selected and unselected options
        // feed different values into the hash.
        h ^= this.selected ? 1231 : 1237;
        h *= 1000003;
        h ^= (this.iconUrl == null) ? 0 : this.iconUrl.hashCode();
        return h;
    }

    /**
     * Reads the four slots in write order. The third slot must be a non-null Boolean because it is
     * unboxed into selected.
     */
    private AutoParcelGson_OrderFilterValue(Parcel in) {
        this(
                (String) in.readValue(classLoader),
                (String) in.readValue(classLoader),
                (Boolean) in.readValue(classLoader),
                (String) in.readValue(classLoader)
        );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The label is written first and read first, so changing this order requires changing the
        // Parcel constructor to match.
        dest.writeValue(localizedLabel);
        dest.writeValue(value);
        dest.writeValue(selected);
        dest.writeValue(iconUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    static final class Builder extends OrderFilterValue.Builder {
        private final BitSet set$ = new BitSet();

    }

}
