/*
 * Describes one order filter: its identifier, type, whether several values may be chosen, a
 * localized header, an optional list of choosable values, an optional single value and optional
 * meta limits. Instances are immutable and come from JSON through the Gson keys or from a Parcel
 * through CREATOR. The package-private constructor enforces the three required strings, and the
 * Parcel constructor reuses it, so both paths keep the same rule. Nested OrderFilterValue and
 * OrderFilterMeta objects travel inside the same Parcel through writeValue.
 */
package com.syvafen.android.data.model.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

final class AutoParcelGson_OrderFilter extends OrderFilter {


    public static final Parcelable.Creator<AutoParcelGson_OrderFilter> CREATOR = new Parcelable.Creator<AutoParcelGson_OrderFilter>() {
        @Override
        public AutoParcelGson_OrderFilter createFromParcel(Parcel in) {
            return new AutoParcelGson_OrderFilter(in);
        }

        @Override
        public AutoParcelGson_OrderFilter[] newArray(int size) {
            return new AutoParcelGson_OrderFilter[size];
        }
    };
    private static final ClassLoader classLoader = AutoParcelGson_OrderFilter.class.getClassLoader();

    @SerializedName(value = "identifier")
    private final String identifier;
    @SerializedName(value = "type")
    private final String type;
    @SerializedName(value = "multiple")
    private final boolean isMultiple;
    @SerializedName(value = "localized_header")
    private final String localizedHeader;
    /**
     * The list is stored as passed, without a copy, so the caller and this filter share the same
     * list. It may be null.
     */
    @SerializedName(value = "values")
    private final List<OrderFilterValue> values;
    @SerializedName(value = "value")
    private final String value;
    @SerializedName(value = "meta")
    private final OrderFilterMeta meta;

    /**
     * identifier, type and localizedHeader must be non-null and throw NullPointerException
     * otherwise. isMultiple is a primitive, so it always holds true or false. values, value and
     * meta may each be null.
     */
    AutoParcelGson_OrderFilter(
            String identifier,
            String type,
            boolean isMultiple,
            String localizedHeader,
            List<OrderFilterValue> values,
            String value,
            OrderFilterMeta meta) {
        if (identifier == null) {
            throw new NullPointerException("Null identifier");
        }
        this.identifier = identifier;
        if (type == null) {
            throw new NullPointerException("Null type");
        }
        this.type = type;
        this.isMultiple = isMultiple;
        if (localizedHeader == null) {
            throw new NullPointerException("Null localizedHeader");
        }
        this.localizedHeader = localizedHeader;
        this.values = values;
        this.value = value;
        this.meta = meta;
    }

    @Override
    public String identifier() {
        return identifier;
    }

    @Override
    public String type() {
        return type;
    }

    @Override
    public boolean isMultiple() {
        return isMultiple;
    }

    @Override
    public String localizedHeader() {
        return localizedHeader;
    }

    @Override
    public List<OrderFilterValue> values() {
        return values;
    }

    @Override
    public String value() {
        return value;
    }

    @Override
    public OrderFilterMeta meta() {
        return meta;
    }

    @Override
    public String toString() {
        return "OrderFilter{"
                + "identifier=" + identifier + ", "
                + "type=" + type + ", "
                + "isMultiple=" + isMultiple + ", "
                + "localizedHeader=" + localizedHeader + ", "
                + "values=" + values + ", "
                + "value=" + value + ", "
                + "meta=" + meta
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof OrderFilter) {
            OrderFilter that = (OrderFilter) o;
            // Matches any OrderFilter through its accessors. Each of the three nullable fields
            // counts as equal when both sides are null, and the list is compared element by
            // element through List.equals.
            return (this.identifier.equals(that.identifier()))
                    && (this.type.equals(that.type()))
                    && (this.isMultiple == that.isMultiple())
                    && (this.localizedHeader.equals(that.localizedHeader()))
                    && (this.values == null ? that.values() == null : this.values.equals(that.values()))
                    && (this.value == null ? that.value() == null : this.value.equals(that.value()))
                    && (this.meta == null ? that.meta() == null : this.meta.equals(that.meta()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1000003;
        h ^= this.identifier.hashCode();
        h *= 1000003;
        h ^= this.type.hashCode();
        h *= 1000003;
        // Uses the same constants as Boolean.hashCode, 1231 for true and 1237 for false, so the
        // flag feeds a distinct value into the hash.
        h ^= this.isMultiple ? 1231 : 1237;
        h *= 1000003;
        h ^= this.localizedHeader.hashCode();
        h *= 1000003;
        h ^= (this.values == null) ? 0 : this.values.hashCode();
        h *= 1000003;
        h ^= (this.value == null) ? 0 : this.value.hashCode();
        h *= 1000003;
        h ^= (this.meta == null) ? 0 : this.meta.hashCode();
        return h;
    }

    /**
     * Reads seven values in exactly the order writeToParcel writes them. The Boolean slot is
     * unboxed, and the list comes back as the List that readValue builds, with its elements
     * rebuilt through the class loader.
     */
    private AutoParcelGson_OrderFilter(Parcel in) {
        this(
                (String) in.readValue(classLoader),
                (String) in.readValue(classLoader),
                (Boolean) in.readValue(classLoader),
                (String) in.readValue(classLoader),
                (List<OrderFilterValue>) in.readValue(classLoader),
                (String) in.readValue(classLoader),
                (OrderFilterMeta) in.readValue(classLoader)
        );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format. Swapping two writes without swapping the matching reads
        // would hand values to the wrong constructor parameters.
        dest.writeValue(identifier);
        dest.writeValue(type);
        dest.writeValue(isMultiple);
        dest.writeValue(localizedHeader);
        dest.writeValue(values);
        dest.writeValue(value);
        dest.writeValue(meta);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
