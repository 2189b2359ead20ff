/*
 * Holds an immutable free-text problem report as one non-null String. Gson reads it from the JSON
 * key "value", a Parcel carries it as one value, and the nested Builder builds or copies it. The
 * private field constructor is where null is rejected, and both the Parcel path and Builder.build
 * go through it.
 */
package com.syvafen.android.data.model.agreement.checkout.requirements;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_OtherProblemsCheckoutRequirements extends OtherProblemsCheckoutRequirements {
  public static final Parcelable.Creator<AutoParcelGson_OtherProblemsCheckoutRequirements> CREATOR = new Parcelable.Creator<AutoParcelGson_OtherProblemsCheckoutRequirements>() {
    @Override
    public AutoParcelGson_OtherProblemsCheckoutRequirements createFromParcel(Parcel in) {
      return new AutoParcelGson_OtherProblemsCheckoutRequirements(in);
    }

    @Override
    public AutoParcelGson_OtherProblemsCheckoutRequirements[] newArray(int size) {
      return new AutoParcelGson_OtherProblemsCheckoutRequirements[size];
    }
  };

  private static final ClassLoader CL = AutoParcelGson_OtherProblemsCheckoutRequirements.class.getClassLoader();

  @SerializedName("value")
  private final String value;

  private AutoParcelGson_OtherProblemsCheckoutRequirements(
      String value) {
    // Rejects null with NullPointerException("Null value"), which keeps equals and hashCode from
    // failing, since both call methods on value without a null check.
    if (value == null) {
      throw new NullPointerException("Null value");
    }
    this.value = value;
  }

  @Override
  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    return "OtherProblemsCheckoutRequirements{"
        + "value=" + value
    + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof OtherProblemsCheckoutRequirements) {
      OtherProblemsCheckoutRequirements that = (OtherProblemsCheckoutRequirements) o;
      // Compares text with String.equals, so matching is exact and case-sensitive; any
      // OtherProblemsCheckoutRequirements subclass with equal text is equal.
      return (this.value.equals(that.getValue()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= value.hashCode();
    return h;
  }

  /**
   * Reads back the String written by writeToParcel; a null read here is rejected by the field
   * constructor.
   */
  private AutoParcelGson_OtherProblemsCheckoutRequirements(Parcel in) {
    this(
      (String) in.readValue(CL));
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(value);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public OtherProblemsCheckoutRequirements.Builder toBuilder() {
    return new AutoParcelGson_OtherProblemsCheckoutRequirements.Builder(this);
  }

  static final class Builder extends OtherProblemsCheckoutRequirements.Builder {
    private final BitSet set$ = new BitSet();

    private String value;

    Builder() {
    }

    Builder(OtherProblemsCheckoutRequirements source) {
      value(source.getValue());
    }

    @Override
    public OtherProblemsCheckoutRequirements.Builder value(String value) {
      // Marks the value as set even when it is null; build then passes the bit check, and the
      // constructor throws NullPointerException instead of IllegalStateException.
      this.value = value;
      set$.set(0);
      return this;
    }

    @Override
    public OtherProblemsCheckoutRequirements build() {
      // A builder on which value was never called fails here with "Missing required properties:
      // value".
      if (set$.cardinality() < 1) {
        String[] MANDATORY = {"value"};
        StringBuilder missing = new StringBuilder();
        for (int i = 0; i < 1; ++i) {
          if (!set$.get(i)) {
            missing.append(' ').append(MANDATORY[i]);
          }
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoParcelGson_OtherProblemsCheckoutRequirements(
          this.value);
    }
  }

}
