/*
 * Immutable value for one autocomplete entry. icon, id, name, sourceType and selectable are
 * required, while country, latitude and longitude may be null. Gson reads the fields by their
 * serialized names. The Parcelable form writes and reads all eight values in one fixed order. The
 * Builder tracks which required properties were set so build can name the missing ones.
 */
package com.syvafen.android.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_AutoCompleteResult extends AutoCompleteResult {
  public static final Parcelable.Creator<AutoParcelGson_AutoCompleteResult> CREATOR =
      new Parcelable.Creator<AutoParcelGson_AutoCompleteResult>() {

    @Override
    public AutoParcelGson_AutoCompleteResult createFromParcel(Parcel in) {
      return new AutoParcelGson_AutoCompleteResult(in);
    }

    @Override
    public AutoParcelGson_AutoCompleteResult[] newArray(int size) {
      return new AutoParcelGson_AutoCompleteResult[size];
    }
  };

  /**
   * Class loader passed to readValue for each of the eight values.
   */
  private static final ClassLoader CL = AutoParcelGson_AutoCompleteResult.class.getClassLoader();

  @SerializedName("icon")
  private final String icon;
  @SerializedName("id")
  private final String id;
  @SerializedName("name")
  private final String name;
  @SerializedName("source_type")
  private final String sourceType;
  @SerializedName("selectable")
  private final boolean selectable;
  @SerializedName("country")
  private final String country;
  @SerializedName("latitude")
  private final Double latitude;
  @SerializedName("longitude")
  private final Double longitude;

  private AutoParcelGson_AutoCompleteResult(
      String icon,
      String id,
      String name,
      String sourceType,
      boolean selectable,
      String country,
      Double latitude,
      Double longitude) {
    // The four required strings are null-checked in declaration order, so the first null one names
    // the exception. For example, an icon with no id throws "Null id".
    if (icon == null) {
      throw new NullPointerException("Null icon");
    }
    this.icon = icon;
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    if (sourceType == null) {
      throw new NullPointerException("Null sourceType");
    }
    this.sourceType = sourceType;
    // country, latitude and longitude are stored as given, null included.
    this.selectable = selectable;
    this.country = country;
    this.latitude = latitude;
    this.longitude = longitude;
  }

  @Override
  public String getIcon() {
    return icon;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getSourceType() {
    return sourceType;
  }

  @Override
  public boolean isSelectable() {
    return selectable;
  }

  @Override
  public String getCountry() {
    return country;
  }

  @Override
  public Double getLatitude() {
    return latitude;
  }

  @Override
  public Double getLongitude() {
    return longitude;
  }

  @Override
  public String toString() {
    return "AutoCompleteResult{"
        + "icon=" + icon + ", "
        + "id=" + id + ", "
        + "name=" + name + ", "
        + "sourceType=" + sourceType + ", "
        + "selectable=" + selectable + ", "
        + "country=" + country + ", "
        + "latitude=" + latitude + ", "
        + "longitude=" + longitude
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any AutoCompleteResult can match through its getters. Double.equals compares bit patterns,
    // so a latitude of 0.0 differs from -0.0 while NaN equals NaN.
    if (o instanceof AutoCompleteResult) {
      AutoCompleteResult that = (AutoCompleteResult) o;
      return (this.icon.equals(that.getIcon()))
          && (this.id.equals(that.getId()))
          && (this.name.equals(that.getName()))
          && (this.sourceType.equals(that.getSourceType()))
          && (this.selectable == that.isSelectable())
          && ((this.country == null) ? (that.getCountry() == null) : this.country.equals(that.getCountry()))
          && ((this.latitude == null) ? (that.getLatitude() == null) : this.latitude.equals(that.getLatitude()))
          && ((this.longitude == null) ? (that.getLongitude() == null) : this.longitude.equals(that.getLongitude()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same scheme for all eight fields in declaration order: multiply by 1000003, then
    // XOR the field's hash. A null optional field adds 0.
    int h = 1;
    h *= 1000003;
    h ^= icon.hashCode();
    h *= 1000003;
    h ^= id.hashCode();
    h *= 1000003;
    h ^= name.hashCode();
    h *= 1000003;
    h ^= sourceType.hashCode();
    h *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
    h ^= selectable ? 1231 : 1237;
    h *= 1000003;
    h ^= (country == null) ? 0 : country.hashCode();
    h *= 1000003;
    h ^= (latitude == null) ? 0 : latitude.hashCode();
    h *= 1000003;
    h ^= (longitude == null) ? 0 : longitude.hashCode();
    return h;
  }

  /**
   * Reads in the exact order writeToParcel writes. The fifth value is cast to Boolean and unboxed
   * into selectable, so a parcel with null there throws NullPointerException.
   */
  private AutoParcelGson_AutoCompleteResult(Parcel in) {
    this(
        (String) in.readValue(CL),
        (String) in.readValue(CL),
        (String) in.readValue(CL),
        (String) in.readValue(CL),
        (Boolean) in.readValue(CL),
        (String) in.readValue(CL),
        (Double) in.readValue(CL),
        (Double) in.readValue(CL));
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(icon);
    dest.writeValue(id);
    dest.writeValue(name);
    dest.writeValue(sourceType);
    // selectable is boxed to Boolean here, matching the Boolean cast on read.
    dest.writeValue(selectable);
    dest.writeValue(country);
    dest.writeValue(latitude);
    dest.writeValue(longitude);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  static final class Builder extends AutoCompleteResult.Builder {
    private String icon;
    private String id;
    private String name;
    private String sourceType;
    private boolean selectable;
    private String country;
    private Double latitude;
    private Double longitude;

    /**
     * Bits 0 to 4 record that icon, id, name, sourceType and selectable were set, even to null.
     * The optional setters set no bit.
     */
    private final BitSet set$ = new BitSet();

    Builder() {
    }

    @Override
    public AutoCompleteResult.Builder icon(String icon) {
      this.icon = icon;
      set$.set(0);
      return this;
    }

    @Override
    public AutoCompleteResult.Builder id(String id) {
      this.id = id;
      set$.set(1);
      return this;
    }

    @Override
    public AutoCompleteResult.Builder name(String name) {
      this.name = name;
      set$.set(2);
      return this;
    }

    @Override
    public AutoCompleteResult.Builder sourceType(String sourceType) {
      this.sourceType = sourceType;
      set$.set(3);
      return this;
    }

    /**
     * selectable needs its own bit because a primitive false default cannot show whether it was
     * set, so build still demands an explicit call.
     */
    @Override
    public AutoCompleteResult.Builder selectable(boolean selectable) {
      this.selectable = selectable;
      set$.set(4);
      return this;
    }

    @Override
    public AutoCompleteResult.Builder country(String country) {
      this.country = country;
      return this;
    }

    @Override
    public AutoCompleteResult.Builder latitude(Double latitude) {
      this.latitude = latitude;
      return this;
    }

    @Override
    public AutoCompleteResult.Builder longitude(Double longitude) {
      this.longitude = longitude;
      return this;
    }

    @Override
    public AutoCompleteResult build() {
      // Fewer than five bits means a required setter was skipped, and the loop lists each unset
      // name in bit order. Example: setting only icon and name gives bits 0 and 2 and the message
      // "Missing required properties: id sourceType selectable".
      if (set$.cardinality() < 5) {
        String[] propertyNames = { "icon","id","name","sourceType","selectable" };
        StringBuilder missing = new StringBuilder();
        for (int i = 0; i < 5; ++i) {
          if (!set$.get(i)) {
            missing.append(' ').append(propertyNames[i]);
          }
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoParcelGson_AutoCompleteResult(
          this.icon,
          this.id,
          this.name,
          this.sourceType,
          this.selectable,
          this.country,
          this.latitude,
          this.longitude);
    }
  }
}
