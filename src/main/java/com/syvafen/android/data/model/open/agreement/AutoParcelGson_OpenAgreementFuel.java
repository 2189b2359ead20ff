/*
 * Immutable value for the fuel step with three nullable fields, value, isAuto and
 * previousRentalFuelLevel, which Gson maps from the JSON keys value, is_auto and
 * previous_rental_fuel_level. The constructor accepts null for every field, so equals, hashCode
 * and toString each handle null field by field. A Parcel round trip writes and reads the three
 * values in one fixed order, and toBuilder copies them into a Builder that can change any field
 * before building a new instance.
 */
package com.syvafen.android.data.model.open.agreement;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_OpenAgreementFuel extends OpenAgreementFuel {
  /**
   * Boxed types let each field be null, which is distinct from 0 or false; the constructor stores
   * whatever it is given, null included.
   */
  @SerializedName("value")
  private final Integer value;
  @SerializedName("is_auto")
  private final Boolean isAuto;
  @SerializedName("previous_rental_fuel_level")
  private final Integer previousRentalFuelLevel;

  private AutoParcelGson_OpenAgreementFuel(
      Integer value,
      Boolean isAuto,
      Integer previousRentalFuelLevel) {
    this.value = value;
    this.isAuto = isAuto;
    this.previousRentalFuelLevel = previousRentalFuelLevel;
  }

  @Override
  public Integer value() {
    return value;
  }

  @Override
  public Boolean isAuto() {
    return isAuto;
  }

  @Override
  public Integer previousRentalFuelLevel() {
    return previousRentalFuelLevel;
  }

  public String toString() {
    return "OpenAgreementFuel{"
        + "value=" + value
        + ", isAuto=" + isAuto
        + ", previousRentalFuelLevel=" + previousRentalFuelLevel
        + "}";
  }

  /**
   * Compares against any OpenAgreementFuel through its accessors; two nulls count as equal, and
   * null against a value counts as unequal.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof OpenAgreementFuel) {
      OpenAgreementFuel that = (OpenAgreementFuel) o;
      return (this.value == null ? that.value() == null : this.value.equals(that.value()))
           && (this.isAuto == null ? that.isAuto() == null : this.isAuto.equals(that.isAuto()))
           && (this.previousRentalFuelLevel == null ? that.previousRentalFuelLevel() == null : this.previousRentalFuelLevel.equals(that.previousRentalFuelLevel()));
    }
    return false;
  }

  /**
   * A null field contributes 0, which matches equals treating two nulls as equal, so equal
   * instances always hash alike.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (value == null) ? 0 : value.hashCode();
    h *= 1000003;
    h ^= (isAuto == null) ? 0 : isAuto.hashCode();
    h *= 1000003;
    h ^= (previousRentalFuelLevel == null) ? 0 : previousRentalFuelLevel.hashCode();
    return h;
  }

  /**
   * Reads in the same order writeToParcel writes: value, isAuto, then previousRentalFuelLevel.
   * readValue gives back null for a slot written as null, so fields that were absent stay absent
   * after the round trip.
   */
  private AutoParcelGson_OpenAgreementFuel(android.os.Parcel in) {
      this(
          (Integer) in.readValue(CL),
          (Boolean) in.readValue(CL),
          (Integer) in.readValue(CL)
      );
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(android.os.Parcel dest, int flags) {
      // These writes must stay in step with the reads in the Parcel constructor; because Integer
      // and Boolean slots alternate, a mismatch would fail the casts there.
      dest.writeValue(value);
      dest.writeValue(isAuto);
      dest.writeValue(previousRentalFuelLevel);
  }

  @Override
  public OpenAgreementFuel.Builder toBuilder() {
    return new AutoParcelGson_OpenAgreementFuel.Builder(this);
  }

  /**
   * Class loader passed to readValue when rebuilding from a Parcel.
   */
  private static final ClassLoader CL = AutoParcelGson_OpenAgreementFuel.class.getClassLoader();

  /**
   * Android needs this public static field to recreate the object; newArray only allocates an
   * empty array.
   */
  public static final android.os.Parcelable.Creator<AutoParcelGson_OpenAgreementFuel> CREATOR = new android.os.Parcelable.Creator<AutoParcelGson_OpenAgreementFuel>() {
      @Override
      public AutoParcelGson_OpenAgreementFuel createFromParcel(android.os.Parcel in) {
          return new AutoParcelGson_OpenAgreementFuel(in);
      }

      @Override
      public AutoParcelGson_OpenAgreementFuel[] newArray(int size) {
          return new AutoParcelGson_OpenAgreementFuel[size];
      }
  };

  /**
   * Each setter just stores its argument, so any combination of fields, including none at all,
   * builds successfully, and fields never set stay null.
   */
  static final class Builder extends OpenAgreementFuel.Builder {
    private Integer value;
    private Boolean isAuto;
    private Integer previousRentalFuelLevel;
    private final BitSet set$ = new BitSet();
    Builder() {
    }

    /**
     * Copies all three values, null ones included, so building straight away yields an instance
     * equal to the source.
     */
    Builder(OpenAgreementFuel source) {
      value(source.value());
      isAuto(source.isAuto());
      previousRentalFuelLevel(source.previousRentalFuelLevel());
    }

    @Override
    public OpenAgreementFuel.Builder value(Integer value) {
      this.value = value;
      return this;
    }

    @Override
    public OpenAgreementFuel.Builder isAuto(Boolean isAuto) {
      this.isAuto = isAuto;
      return this;
    }

    @Override
    public OpenAgreementFuel.Builder previousRentalFuelLevel(Integer previousRentalFuelLevel) {
      this.previousRentalFuelLevel = previousRentalFuelLevel;
      return this;
    }

    @Override
    public OpenAgreementFuel build() {
      if (set$.cardinality() < 0) {
        StringBuilder builder = new StringBuilder();
        throw new IllegalStateException("Missing required properties:" + builder);
      }
      return new AutoParcelGson_OpenAgreementFuel(
          this.value,
          this.isAuto,
          this.previousRentalFuelLevel);
    }
  }

}
