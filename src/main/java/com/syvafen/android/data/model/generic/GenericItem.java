/*
 * Models a row of the generic lists as a Gson-filled Parcelable with public fields and four nested
 * Parcelable parts: a GenericText for each placed text, an Indicator, an Image and
 * BackgroundColors. Gson fills the fields through the no-argument constructors. Parceling writes
 * each field in declaration order and the Parcel constructor reads them back in that exact order,
 * each nested part through its own CREATOR. Any nested part and rating may be null, since
 * writeParcelable and writeValue both carry null. A new field must go at the same position in
 * writeToParcel and in the Parcel constructor.
 */
package com.syvafen.android.data.model.generic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A row of the generic lists (GenericResponse rows, shown by GenericRecyclerAdapter): texts in
 * fixed places (title, subtitle, text, three details), each with its own colour, an indicator dot,
 * an image, a rating, a background and the url the row opens.
 */
public class GenericItem implements Parcelable, com.syvafen.android.model.generic.ItemType {

    /**
     * The row's kind as the raw JSON string; nothing here maps it to an enum.
     */
    @SerializedName("type")
    public String type;
    @SerializedName("identifier")
    public String identifier;
    /**
     * The link of the whole row, apart from image.actionUrl, which belongs to the picture.
     */
    @SerializedName("url")
    public String url;
    @SerializedName("title")
    public GenericText title;
    @SerializedName("subtitle")
    public GenericText subtitle;
    @SerializedName("text")
    public GenericText text;
    @SerializedName("top_right_detail")
    public GenericText topRightDetail;
    @SerializedName("bottom_left_detail")
    public GenericText bottomLeftDetail;
    @SerializedName("bottom_right_detail")
    public GenericText bottomRightDetail;
    @SerializedName("indicator")
    public Indicator indicator;
    @SerializedName("image")
    public Image image;
    /**
     * Boxed Float, so a row without a rating stays null rather than 0.
     */
    @SerializedName("rating")
    public Float rating;
    /**
     * A single colour; backgroundColors carries separate light and dark ones, and both may be set
     * at once since nothing here chooses between them.
     */
    @SerializedName("background_color")
    public String backgroundColor;
    @SerializedName("background_colors")
    public BackgroundColors backgroundColors;

    /**
     * Left empty for Gson, which sets the public fields after construction.
     */
    public GenericItem() {
    }

    /**
     * Reads in the order writeToParcel writes; a mismatch shifts every later value into the wrong
     * field.
     */
    protected GenericItem(Parcel in) {
        type = in.readString();
        identifier = in.readString();
        url = in.readString();
        // Each nested read passes that class's loader so its CREATOR can be found.
        title = in.readParcelable(GenericText.class.getClassLoader());
        subtitle = in.readParcelable(GenericText.class.getClassLoader());
        text = in.readParcelable(GenericText.class.getClassLoader());
        topRightDetail = in.readParcelable(GenericText.class.getClassLoader());
        bottomLeftDetail = in.readParcelable(GenericText.class.getClassLoader());
        bottomRightDetail = in.readParcelable(GenericText.class.getClassLoader());
        indicator = in.readParcelable(Indicator.class.getClassLoader());
        image = in.readParcelable(Image.class.getClassLoader());
        // readValue pairs with writeValue, which tags the value's type and so carries null as well
        // as a number.
        rating = (Float) in.readValue(Float.class.getClassLoader());
        backgroundColor = in.readString();
        backgroundColors = in.readParcelable(BackgroundColors.class.getClassLoader());
    }

    public String getType() {
        return type;
    }

    public GenericText getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(identifier);
        dest.writeString(url);
        dest.writeParcelable(title, flags);
        dest.writeParcelable(subtitle, flags);
        dest.writeParcelable(text, flags);
        dest.writeParcelable(topRightDetail, flags);
        dest.writeParcelable(bottomLeftDetail, flags);
        dest.writeParcelable(bottomRightDetail, flags);
        dest.writeParcelable(indicator, flags);
        dest.writeParcelable(image, flags);
        // writeValue rather than writeFloat, so that a null rating can be written.
        dest.writeValue(rating);
        dest.writeString(backgroundColor);
        dest.writeParcelable(backgroundColors, flags);
    }

    /**
     * 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The static field Parcel looks up to rebuild a GenericItem through the protected constructor;
     * newArray backs typed array reads.
     */
    public static final Creator<GenericItem> CREATOR = new Creator<GenericItem>() {
        @Override
        public GenericItem createFromParcel(Parcel in) {
            return new GenericItem(in);
        }

        @Override
        public GenericItem[] newArray(int size) {
            return new GenericItem[size];
        }
    };

    /** A text and its colour (#rrggbb, or null for the view's own). */
    public static class GenericText implements Parcelable {
        /**
         * textColor stays a raw string; nothing here parses or checks it.
         */
        @SerializedName("text")
        public String text;
        @SerializedName("text_color")
        public String textColor;

        public GenericText() {
        }

        /**
         * Reads text before textColor, the order writeToParcel uses.
         */
        protected GenericText(Parcel in) {
            text = in.readString();
            textColor = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text);
            dest.writeString(textColor);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Each nested part needs its own CREATOR so readParcelable in the outer constructor can
         * rebuild it.
         */
        public static final Creator<GenericText> CREATOR = new Creator<GenericText>() {
            @Override
            public GenericText createFromParcel(Parcel in) {
                return new GenericText(in);
            }

            @Override
            public GenericText[] newArray(int size) {
                return new GenericText[size];
            }
        };
    }

    /** The coloured dot of a row. */
    public static class Indicator implements Parcelable {
        @SerializedName("color")
        public String color;

        public Indicator() {
        }

        protected Indicator(Parcel in) {
            color = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(color);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Indicator> CREATOR = new Creator<Indicator>() {
            @Override
            public Indicator createFromParcel(Parcel in) {
                return new Indicator(in);
            }

            @Override
            public Indicator[] newArray(int size) {
                return new Indicator[size];
            }
        };
    }

    /** The picture of a row: its kind (which placeholder), its url and the url it opens. */
    public static class Image implements Parcelable {
        @SerializedName("type")
        public String type;
        /**
         * url is the picture's address and actionUrl the one it opens; either may be null.
         */
        @SerializedName("url")
        public String url;
        @SerializedName("action_url")
        public String actionUrl;

        public Image() {
        }

        /**
         * Reads type, url and actionUrl in the order writeToParcel writes them.
         */
        protected Image(Parcel in) {
            type = in.readString();
            url = in.readString();
            actionUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeString(url);
            dest.writeString(actionUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Image> CREATOR = new Creator<Image>() {
            @Override
            public Image createFromParcel(Parcel in) {
                return new Image(in);
            }

            @Override
            public Image[] newArray(int size) {
                return new Image[size];
            }
        };
    }

    /** The row's background colour for the light and the dark theme. */
    public static class BackgroundColors implements Parcelable {
        /**
         * Colour strings are kept as sent; nothing here parses or checks them.
         */
        @SerializedName("background_light")
        public String backgroundLight;
        @SerializedName("background_dark")
        public String backgroundDark;

        public BackgroundColors() {
        }

        /**
         * Light before dark, here and in writeToParcel.
         */
        protected BackgroundColors(Parcel in) {
            backgroundLight = in.readString();
            backgroundDark = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(backgroundLight);
            dest.writeString(backgroundDark);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<BackgroundColors> CREATOR = new Creator<BackgroundColors>() {
            @Override
            public BackgroundColors createFromParcel(Parcel in) {
                return new BackgroundColors(in);
            }

            @Override
            public BackgroundColors[] newArray(int size) {
                return new BackgroundColors[size];
            }
        };
    }
}
