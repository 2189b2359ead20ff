/*
 * Holds an immutable gas requirement made of an int level and a shown flag. Gson reads it from the
 * "level" and "shown" keys, a Parcel carries it as two boxed values in a fixed order, and the
 * nested Builder builds or copies it. The Parcel constructor and Builder.build both end in the
 * private field constructor, and equality and hashing use both fields.
 */
package com.syvafen.android.data.model.agreement.checkout.requirements;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.annotation.Local;
import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_GasCheckoutRequirements extends GasCheckoutRequirements {
  public static final Parcelable.Creator<AutoParcelGson_GasCheckoutRequirements> CREATOR = new Parcelable.Creator<AutoParcelGson_GasCheckoutRequirements>() {
    @Override
    public AutoParcelGson_GasCheckoutRequirements createFromParcel(Parcel in) {
      return new AutoParcelGson_GasCheckoutRequirements(in);
    }

    @Override
    public AutoParcelGson_GasCheckoutRequirements[] newArray(int size) {
      return new AutoParcelGson_GasCheckoutRequirements[size];
    }
  };

  private static final ClassLoader CL = AutoParcelGson_GasCheckoutRequirements.class.getClassLoader();

  /**
   * No range check is made on level, so a negative or any other int value passes through every
   * path unchanged.
   */
  @SerializedName("level")
  private final int level;
  @SerializedName("shown")
  private final boolean shown;

  private AutoParcelGson_GasCheckoutRequirements(
      int level,
      boolean shown) {
    this.level = level;
    this.shown = shown;
  }

  @Override
  public int getLevel() {
    return level;
  }

  @Override
  @Local("shown")
  public boolean isShown() {
    return shown;
  }

  @Override
  public String toString() {
    return "GasCheckoutRequirements{"
        + "level=" + level
        + ", shown=" + shown
    + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof GasCheckoutRequirements) {
      GasCheckoutRequirements that = (GasCheckoutRequirements) o;
      // Compares against any GasCheckoutRequirements through its accessors, so equality does not
      // depend on the concrete class.
      return (this.level == that.getLevel())
           && (this.shown == that.isShown());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Worked example: level 5 gives 1000003 ^ 5 = 1000006 after the first round. The result is
    // then multiplied by 1000003, wrapping on int overflow, and XORed with 1231 if shown or 1237
    // if not.
    int h = 1;
    h *= 1000003;
    h ^= level;
    h *= 1000003;
    h ^= shown ? 1231 : 1237;
    return h;
  }

  /**
   * Reads an Integer then a Boolean, mirroring writeToParcel; if the two writes were reordered
   * without changing this, the casts would throw ClassCastException.
   */
  private AutoParcelGson_GasCheckoutRequirements(Parcel in) {
    this(
      ((Integer) in.readValue(CL)).intValue(),
      ((Boolean) in.readValue(CL)).booleanValue());
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(level);
    dest.writeValue(shown);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public GasCheckoutRequirements.Builder toBuilder() {
    return new AutoParcelGson_GasCheckoutRequirements.Builder(this);
  }

  static final class Builder extends GasCheckoutRequirements.Builder {
    /**
     * Bit 0 tracks level and bit 1 tracks shown, so level 0 or shown false still count as set when
     * passed explicitly.
     */
    private final BitSet set$ = new BitSet();

    private int level;
    private boolean shown;

    Builder() {
    }

    Builder(GasCheckoutRequirements source) {
      level(source.getLevel());
      shown(source.isShown());
    }

    @Override
    public GasCheckoutRequirements.Builder level(int level) {
      this.level = level;
      set$.set(0);
      return this;
    }
    @Override
    public GasCheckoutRequirements.Builder shown(boolean shown) {
      this.shown = shown;
      set$.set(1);
      return this;
    }

    @Override
    public GasCheckoutRequirements build() {
      if (set$.cardinality() < 2) {
        String[] MANDATORY = {"level", "shown"};
        StringBuilder missing = new StringBuilder();
        for (int i = 0; i < 2; ++i) {
          if (!set$.get(i)) {
            missing.append(' ').append(MANDATORY[i]);
          }
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoParcelGson_GasCheckoutRequirements(
          this.level,
          this.shown);
    }
  }

}
