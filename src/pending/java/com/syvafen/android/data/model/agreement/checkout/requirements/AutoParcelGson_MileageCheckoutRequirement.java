/*
 * Holds an immutable mileage reading as one int. Gson reads it from the JSON key "value" rather
 * than "mileage", a Parcel carries it as a single boxed Integer, and the nested Builder builds or
 * copies it; equality and hashing use the mileage alone.
 */
package com.syvafen.android.data.model.agreement.checkout.requirements;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_MileageCheckoutRequirement extends MileageCheckoutRequirement {
  public static final Parcelable.Creator<AutoParcelGson_MileageCheckoutRequirement> CREATOR = new Parcelable.Creator<AutoParcelGson_MileageCheckoutRequirement>() {
    @Override
    public AutoParcelGson_MileageCheckoutRequirement createFromParcel(Parcel in) {
      return new AutoParcelGson_MileageCheckoutRequirement(in);
    }

    @Override
    public AutoParcelGson_MileageCheckoutRequirement[] newArray(int size) {
      return new AutoParcelGson_MileageCheckoutRequirement[size];
    }
  };

  private static final ClassLoader CL = AutoParcelGson_MileageCheckoutRequirement.class.getClassLoader();

  @SerializedName("value")
  private final int mileage;

  private AutoParcelGson_MileageCheckoutRequirement(
      int mileage) {
    this.mileage = mileage;
  }

  @Override
  public int getMileage() {
    return mileage;
  }

  @Override
  public String toString() {
    return "MileageCheckoutRequirement{"
        + "mileage=" + mileage
    + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any MileageCheckoutRequirement with the same getMileage result is equal, whatever its
    // concrete class.
    if (o instanceof MileageCheckoutRequirement) {
      MileageCheckoutRequirement that = (MileageCheckoutRequirement) o;
      return (this.mileage == that.getMileage());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // One mixing round: mileage 0 yields 1000003 and mileage 5 yields 1000003 ^ 5 = 1000006; XOR
    // with a fixed constant gives distinct hashes for distinct mileages.
    int h = 1;
    h *= 1000003;
    h ^= mileage;
    return h;
  }

  /**
   * Reads back the single Integer that writeToParcel wrote and unboxes it into the int field.
   */
  private AutoParcelGson_MileageCheckoutRequirement(Parcel in) {
    this(
      ((Integer) in.readValue(CL)).intValue());
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(mileage);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public MileageCheckoutRequirement.Builder toBuilder() {
    return new AutoParcelGson_MileageCheckoutRequirement.Builder(this);
  }

  static final class Builder extends MileageCheckoutRequirement.Builder {
    /**
     * Bit 0 marks mileage as set, so build can reject a builder on which mileage was never called
     * even though the field defaults to 0.
     */
    private final BitSet set$ = new BitSet();

    private int mileage;

    Builder() {
    }

    Builder(MileageCheckoutRequirement source) {
      mileage(source.getMileage());
    }

    @Override
    public MileageCheckoutRequirement.Builder mileage(int mileage) {
      this.mileage = mileage;
      set$.set(0);
      return this;
    }

    @Override
    public MileageCheckoutRequirement build() {
      // With mileage unset, the loop appends " mileage" and the thrown message reads "Missing
      // required properties: mileage".
      if (set$.cardinality() < 1) {
        String[] MANDATORY = {"mileage"};
        StringBuilder missing = new StringBuilder();
        for (int i = 0; i < 1; ++i) {
          if (!set$.get(i)) {
            missing.append(' ').append(MANDATORY[i]);
          }
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoParcelGson_MileageCheckoutRequirement(
          this.mileage);
    }
  }

}
