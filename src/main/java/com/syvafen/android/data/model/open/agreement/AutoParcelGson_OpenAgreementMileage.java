/*
 * Immutable pair of nullable Integers, value and checkinValue, which Gson maps from the JSON keys
 * value and checkin_value. Equality and hashing handle null field by field, Parcel writes and
 * reads both fields in the same order, and toBuilder feeds a Builder that accepts any combination
 * of the two, including neither.
 */
package com.syvafen.android.data.model.open.agreement;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_OpenAgreementMileage extends OpenAgreementMileage {
  @SerializedName("value")
  private final Integer value;
  @SerializedName("checkin_value")
  private final Integer checkinValue;

  /**
   * Stores both arguments unchecked; either one or both may be null.
   */
  private AutoParcelGson_OpenAgreementMileage(
      Integer value,
      Integer checkinValue) {
    this.value = value;
    this.checkinValue = checkinValue;
  }

  @Override
  public Integer value() {
    return value;
  }

  @Override
  public Integer checkinValue() {
    return checkinValue;
  }

  public String toString() {
    return "OpenAgreementMileage{"
        + "value=" + value
        + ", checkinValue=" + checkinValue
        + "}";
  }

  /**
   * Compares against any OpenAgreementMileage through its accessors, with two nulls counting as
   * equal.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof OpenAgreementMileage) {
      OpenAgreementMileage that = (OpenAgreementMileage) o;
      return (this.value == null ? that.value() == null : this.value.equals(that.value()))
           && (this.checkinValue == null ? that.checkinValue() == null : this.checkinValue.equals(that.checkinValue()));
    }
    return false;
  }

  /**
   * With both fields null, h becomes 1000003 after the first multiply and the XOR with 0 leaves it
   * unchanged; the second multiply gives 1000006000009, which wraps in int to -721379959, the hash
   * of an empty mileage.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (value == null) ? 0 : value.hashCode();
    h *= 1000003;
    h ^= (checkinValue == null) ? 0 : checkinValue.hashCode();
    return h;
  }

  /**
   * Reads value first and checkinValue second, mirroring writeToParcel; swapping either side alone
   * would silently exchange the two numbers, since both are Integer.
   */
  private AutoParcelGson_OpenAgreementMileage(android.os.Parcel in) {
      this(
          (Integer) in.readValue(CL),
          (Integer) in.readValue(CL)
      );
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(android.os.Parcel dest, int flags) {
      // The write order must match the read order in the Parcel constructor.
      dest.writeValue(value);
      dest.writeValue(checkinValue);
  }

  @Override
  public OpenAgreementMileage.Builder toBuilder() {
    return new AutoParcelGson_OpenAgreementMileage.Builder(this);
  }

  /**
   * Class loader passed to readValue during unparcelling.
   */
  private static final ClassLoader CL = AutoParcelGson_OpenAgreementMileage.class.getClassLoader();

  /**
   * Android needs this public static field to recreate the object from a Parcel.
   */
  public static final android.os.Parcelable.Creator<AutoParcelGson_OpenAgreementMileage> CREATOR = new android.os.Parcelable.Creator<AutoParcelGson_OpenAgreementMileage>() {
      @Override
      public AutoParcelGson_OpenAgreementMileage createFromParcel(android.os.Parcel in) {
          return new AutoParcelGson_OpenAgreementMileage(in);
      }

      @Override
      public AutoParcelGson_OpenAgreementMileage[] newArray(int size) {
          return new AutoParcelGson_OpenAgreementMileage[size];
      }
  };

  /**
   * Setters only store values, so no field is required and unset fields stay null.
   */
  static final class Builder extends OpenAgreementMileage.Builder {
    private Integer value;
    private Integer checkinValue;
    private final BitSet set$ = new BitSet();
    Builder() {
    }

    /**
     * Copies both fields, so building at once yields an instance equal to the source.
     */
    Builder(OpenAgreementMileage source) {
      value(source.value());
      checkinValue(source.checkinValue());
    }

    @Override
    public OpenAgreementMileage.Builder value(Integer value) {
      this.value = value;
      return this;
    }

    public OpenAgreementMileage.Builder checkinValue(Integer checkinValue) {
      this.checkinValue = checkinValue;
      return this;
    }

    /**
     * Always passes the stored values to the constructor, which accepts null for both.
     */
    @Override
    public OpenAgreementMileage build() {
      if (set$.cardinality() < 0) {
        StringBuilder builder = new StringBuilder();
        throw new IllegalStateException("Missing required properties:" + builder);
      }
      return new AutoParcelGson_OpenAgreementMileage(
          this.value,
          this.checkinValue);
    }
  }

}
