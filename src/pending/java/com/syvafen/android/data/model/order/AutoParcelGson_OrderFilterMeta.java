/*
 * Holds optional numeric limits for a filter (a minimum, a maximum and a step) plus an optional
 * flag, all as boxed types so each can be absent. Instances come from JSON through the Gson keys
 * or from a Parcel, and they are immutable. The constructor accepts null for every field and
 * checks no relation between the numbers, so a minimum above the maximum or a zero step is stored
 * as given. equals, hashCode and the Parcel methods all cover the same four fields in the same
 * order.
 */
package com.syvafen.android.data.model.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

final class AutoParcelGson_OrderFilterMeta extends OrderFilterMeta {


    public static final Parcelable.Creator<AutoParcelGson_OrderFilterMeta> CREATOR = new Parcelable.Creator<AutoParcelGson_OrderFilterMeta>() {
        @Override
        public AutoParcelGson_OrderFilterMeta createFromParcel(Parcel in) {
            return new AutoParcelGson_OrderFilterMeta(in);
        }

        @Override
        public AutoParcelGson_OrderFilterMeta[] newArray(int size) {
            return new AutoParcelGson_OrderFilterMeta[size];
        }
    };
    private static final ClassLoader classLoader = AutoParcelGson_OrderFilterMeta.class.getClassLoader();

    @SerializedName(value = "min_value")
    private final Integer minValue;
    @SerializedName(value = "max_value")
    private final Integer maxValue;
    @SerializedName(value = "step")
    private final Integer step;
    @SerializedName(value = "only_responsive_explicit_choice")
    private final Boolean onlyResponsiveExplicitChoice;

    /**
     * Boxed parameters let a missing limit stay null rather than defaulting to 0.
     */
    AutoParcelGson_OrderFilterMeta(
            Integer minValue,
            Integer maxValue,
            Integer step,
            Boolean onlyResponsiveExplicitChoice) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.step = step;
        this.onlyResponsiveExplicitChoice = onlyResponsiveExplicitChoice;
    }

    @Override
    public Integer getMinValue() {
        return minValue;
    }

    @Override
    public Integer getMaxValue() {
        return maxValue;
    }

    @Override
    public Integer getStep() {
        return step;
    }

    @Override
    public Boolean isOnlyResponsiveExplicitChoice() {
        return onlyResponsiveExplicitChoice;
    }

    @Override
    public String toString() {
        // The labels use the getter names, such as getMinValue, rather than the field names, which
        // matters when searching logs.
        return "OrderFilterMeta{"
                + "getMinValue=" + minValue + ", "
                + "getMaxValue=" + maxValue + ", "
                + "getStep=" + step + ", "
                + "isOnlyResponsiveExplicitChoice=" + onlyResponsiveExplicitChoice
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof OrderFilterMeta) {
            OrderFilterMeta that = (OrderFilterMeta) o;
            // Each field is compared null-safely: two nulls match, and a null never matches a
            // value. A meta with no step therefore differs from one with step 0.
            return (this.minValue == null ? that.getMinValue() == null : this.minValue.equals(that.getMinValue()))
                    && (this.maxValue == null ? that.getMaxValue() == null : this.maxValue.equals(that.getMaxValue()))
                    && (this.step == null ? that.getStep() == null : this.step.equals(that.getStep()))
                    && (this.onlyResponsiveExplicitChoice == null ? that.isOnlyResponsiveExplicitChoice() == null : this.onlyResponsiveExplicitChoice.equals(that.isOnlyResponsiveExplicitChoice()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null field contributes 0. With every field null, for example, each xor leaves h
        // unchanged and only the three multiplications by 1000003 shape the result.
        int h = 1000003;
        h ^= (this.minValue == null) ? 0 : this.minValue.hashCode();
        h *= 1000003;
        h ^= (this.maxValue == null) ? 0 : this.maxValue.hashCode();
        h *= 1000003;
        h ^= (this.step == null) ? 0 : this.step.hashCode();
        h *= 1000003;
        h ^= (this.onlyResponsiveExplicitChoice == null) ? 0 : this.onlyResponsiveExplicitChoice.hashCode();
        return h;
    }

    /**
     * readValue returns null for a written null, so absent limits survive the round trip through a
     * Parcel.
     */
    private AutoParcelGson_OrderFilterMeta(Parcel in) {
        this(
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Boolean) in.readValue(classLoader)
        );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(minValue);
        dest.writeValue(maxValue);
        dest.writeValue(step);
        dest.writeValue(onlyResponsiveExplicitChoice);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
