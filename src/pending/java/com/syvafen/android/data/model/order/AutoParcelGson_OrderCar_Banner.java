/*
 * Holds a banner's background colour, text colour, text and optional icon as immutable values,
 * filled either from JSON through the Gson key annotations or from a Parcel. The three strings are
 * required and checked by the package-private constructor, which the Parcel constructor also goes
 * through, so both paths keep that rule. Only icon may be null. equals and hashCode cover the same
 * four fields, and writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.syvafen.android.data.model.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.BannerIcon;
import com.google.gson.annotations.SerializedName;

final class AutoParcelGson_OrderCar_Banner extends OrderCar.Banner {


    /**
     * Android uses CREATOR to rebuild instances from a Parcel; newArray only allocates an empty
     * array of the requested size.
     */
    public static final Parcelable.Creator<AutoParcelGson_OrderCar_Banner> CREATOR = new Parcelable.Creator<AutoParcelGson_OrderCar_Banner>() {
        @Override
        public AutoParcelGson_OrderCar_Banner createFromParcel(Parcel in) {
            return new AutoParcelGson_OrderCar_Banner(in);
        }

        @Override
        public AutoParcelGson_OrderCar_Banner[] newArray(int size) {
            return new AutoParcelGson_OrderCar_Banner[size];
        }
    };
    /**
     * Passed to readValue so that Parcelable values such as the icon are resolved through this
     * class's loader.
     */
    private static final ClassLoader classLoader = AutoParcelGson_OrderCar_Banner.class.getClassLoader();

    @SerializedName(value = "background_color")
    private final String backgroundColor;
    @SerializedName(value = "text_color")
    private final String textColor;
    @SerializedName(value = "text")
    private final String text;
    @SerializedName(value = "icon")
    private final BannerIcon icon;

    /**
     * A null for any of the three strings throws a NullPointerException naming that field, which
     * lets equals and hashCode dereference them without checks.
     */
    AutoParcelGson_OrderCar_Banner(
            String backgroundColor,
            String textColor,
            String text,
            BannerIcon icon) {
        if (backgroundColor == null) {
            throw new NullPointerException("Null backgroundColor");
        }
        this.backgroundColor = backgroundColor;
        if (textColor == null) {
            throw new NullPointerException("Null textColor");
        }
        this.textColor = textColor;
        if (text == null) {
            throw new NullPointerException("Null text");
        }
        this.text = text;
        this.icon = icon;
    }

    @Override
    public String getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public String getTextColor() {
        return textColor;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public BannerIcon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return "Banner{"
                + "backgroundColor=" + backgroundColor + ", "
                + "textColor=" + textColor + ", "
                + "text=" + text + ", "
                + "icon=" + icon
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any OrderCar.Banner and reads the other side through its getters, so a different
        // implementation holding the same four values compares equal.
        if (o instanceof OrderCar.Banner) {
            OrderCar.Banner that = (OrderCar.Banner) o;
            return (this.backgroundColor.equals(that.getBackgroundColor()))
                    && (this.textColor.equals(that.getTextColor()))
                    && (this.text.equals(that.getText()))
                    && (this.icon == null ? that.getIcon() == null : this.icon.equals(that.getIcon()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1000003 and, for each field, xors in its hash and then multiplies by 1000003,
        // letting int overflow wrap. A null icon contributes 0, which matches equals treating two
        // null icons as equal.
        int h = 1000003;
        h ^= this.backgroundColor.hashCode();
        h *= 1000003;
        h ^= this.textColor.hashCode();
        h *= 1000003;
        h ^= this.text.hashCode();
        h *= 1000003;
        h ^= (this.icon == null) ? 0 : this.icon.hashCode();
        return h;
    }

    /**
     * Reads four values in the order writeToParcel writes them. A null in any of the first three
     * slots makes the chained constructor throw.
     */
    private AutoParcelGson_OrderCar_Banner(Parcel in) {
        this(
                (String) in.readValue(classLoader),
                (String) in.readValue(classLoader),
                (String) in.readValue(classLoader),
                (BannerIcon) in.readValue(classLoader)
        );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(backgroundColor);
        dest.writeValue(textColor);
        dest.writeValue(text);
        dest.writeValue(icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
