/*
 * Holds one photo of a car: an id, a position index and three image URLs, read by Gson from JSON
 * through the @SerializedName keys. equals and hashCode cover all five values. writeToParcel and
 * CREATOR send the values through an Android Parcel in a fixed order. toBuilder and the nested
 * Builder produce a changed copy and leave this instance untouched.
 */
package com.syvafen.android.data.model.car;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_CarPhotos extends CarPhotos {

    private static final ClassLoader CL = AutoParcelGson_CarPhotos.class.getClassLoader();

    @SerializedName("id")
    private final long id;
    @SerializedName("photo_index")
    private final int photoIndex;
    @SerializedName("url")
    private final String url;
    @SerializedName("thumb_url")
    private final String thumbUrl;
    @SerializedName("thumb_large_url")
    private final String thumbLargeUrl;

    /**
     * Private; within this class it is called by the Parcel constructor and by Builder.build.
     */
    private AutoParcelGson_CarPhotos(
            long id,
            int photoIndex,
            String url,
            String thumbUrl,
            String thumbLargeUrl) {
        this.id = id;
        this.photoIndex = photoIndex;
        this.url = url;
        this.thumbUrl = thumbUrl;
        this.thumbLargeUrl = thumbLargeUrl;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public int getPhotoIndex() {
        return photoIndex;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getThumbUrl() {
        return thumbUrl;
    }

    @Override
    public String getThumbLargeUrl() {
        return thumbLargeUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any CarPhotos and reads the other side through its accessors. id and photoIndex
        // are compared with ==, and the URLs are compared null-safely.
        if (o instanceof CarPhotos) {
            CarPhotos that = (CarPhotos) o;
            return (this.id == that.getId())
                    && (this.photoIndex == that.getPhotoIndex())
                    && (this.url == null ? that.getUrl() == null : this.url.equals(that.getUrl()))
                    && (this.thumbUrl == null ? that.getThumbUrl() == null : this.thumbUrl.equals(that.getThumbUrl()))
                    && (this.thumbLargeUrl == null ? that.getThumbLargeUrl() == null : this.thumbLargeUrl.equals(that.getThumbLargeUrl()));
        }
        return false;
    }

    /**
     * The hash is built in a long and cast to int only at the end. The low 32 bits of each
     * multiply and XOR depend only on the low 32 bits of their inputs, so the result equals the
     * same steps done in int. With id 5 the first steps give 1000003, then 1000006, which is then
     * multiplied by 1000003 before photoIndex is XORed in.
     */
    @Override
    public int hashCode() {
        long h = 1;
        h *= 1000003;
        h ^= (id >>> 32) ^ id;
        h *= 1000003;
        h ^= photoIndex;
        h *= 1000003;
        h ^= (url == null) ? 0 : url.hashCode();
        h *= 1000003;
        h ^= (thumbUrl == null) ? 0 : thumbUrl.hashCode();
        h *= 1000003;
        h ^= (thumbLargeUrl == null) ? 0 : thumbLargeUrl.hashCode();
        return (int) h;
    }

    /**
     * Reads the five values in the order writeToParcel wrote them, unboxing the Long and Integer
     * into the long and int parameters.
     */
    private AutoParcelGson_CarPhotos(Parcel in) {
        this(
                (Long) in.readValue(CL),
                (Integer) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL)
        );
    }

    /**
     * id and photoIndex are boxed by writeValue, and these five writes are the exact format the
     * Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(photoIndex);
        dest.writeValue(url);
        dest.writeValue(thumbUrl);
        dest.writeValue(thumbLargeUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AutoParcelGson_CarPhotos> CREATOR = new Parcelable.Creator<AutoParcelGson_CarPhotos>() {
        @Override
        public AutoParcelGson_CarPhotos createFromParcel(Parcel in) {
            return new AutoParcelGson_CarPhotos(in);
        }

        @Override
        public AutoParcelGson_CarPhotos[] newArray(int size) {
            return new AutoParcelGson_CarPhotos[size];
        }
    };

    /**
     * Copies all five values into a new Builder, so edits on the builder never reach this photo.
     */
    @Override
    public CarPhotos.Builder toBuilder() {
        return new AutoParcelGson_CarPhotos.Builder(this);
    }

    /**
     * Mutable holder of the five values. This class defines setters only for thumbUrl and
     * thumbLargeUrl, so id, photoIndex and url come from a source photo or stay at 0 and null.
     */
    static final class Builder extends CarPhotos.Builder {
        private final BitSet set = new BitSet();

        private long id;
        private int photoIndex;
        private String url;
        private String thumbUrl;
        private String thumbLargeUrl;

        Builder() {
        }

        Builder(CarPhotos source) {
            id = source.getId();
            photoIndex = source.getPhotoIndex();
            url = source.getUrl();
            thumbUrl = source.getThumbUrl();
            thumbLargeUrl = source.getThumbLargeUrl();
        }

        /**
         * Each setter returns the builder itself so calls can be chained, as in
         * photo.toBuilder().thumbUrl(a).build().
         */
        @Override
        public CarPhotos.Builder thumbUrl(String thumbUrl) {
            this.thumbUrl = thumbUrl;
            return this;
        }

        @Override
        public CarPhotos.Builder thumbLargeUrl(String thumbLargeUrl) {
            this.thumbLargeUrl = thumbLargeUrl;
            return this;
        }

        /**
         * Creates a fresh photo from the current values on each call, with no checks, so nulls
         * pass through. Later setter calls do not affect photos that were already built.
         */
        @Override
        public CarPhotos build() {
            return new AutoParcelGson_CarPhotos(id, photoIndex, url, thumbUrl, thumbLargeUrl);
        }
    }
}
