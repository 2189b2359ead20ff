/*
 * Holds an immutable walkaround inspection result of two flags, whether damage was reported and
 * whether the step was shown. Gson reads it from the JSON keys "has_been_damaged" and "shown", a
 * Parcel carries it as two boxed Booleans in a fixed order, and the nested Builder builds new
 * values or copies old ones. The Parcel constructor and Builder.build both end in the private
 * field constructor, and equals and hashCode use only the two flags.
 */
package com.syvafen.android.data.model.agreement.checkout.requirements;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.annotation.Local;
import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_WalkaroundInspectionCheckoutRequirement extends WalkaroundInspectionCheckoutRequirement {
  /**
   * Rebuilds instances from a Parcel by handing it to the private Parcel constructor, which reads
   * fields in the order writeToParcel wrote them.
   */
  public static final Parcelable.Creator<AutoParcelGson_WalkaroundInspectionCheckoutRequirement> CREATOR = new Parcelable.Creator<AutoParcelGson_WalkaroundInspectionCheckoutRequirement>() {
    @Override
    public AutoParcelGson_WalkaroundInspectionCheckoutRequirement createFromParcel(Parcel in) {
      return new AutoParcelGson_WalkaroundInspectionCheckoutRequirement(in);
    }

    @Override
    public AutoParcelGson_WalkaroundInspectionCheckoutRequirement[] newArray(int size) {
      return new AutoParcelGson_WalkaroundInspectionCheckoutRequirement[size];
    }
  };

  private static final ClassLoader CL = AutoParcelGson_WalkaroundInspectionCheckoutRequirement.class.getClassLoader();

  @SerializedName("has_been_damaged")
  private final boolean hasBeenDamaged;
  @SerializedName("shown")
  private final boolean isShown;

  private AutoParcelGson_WalkaroundInspectionCheckoutRequirement(
      boolean hasBeenDamaged,
      boolean isShown) {
    this.hasBeenDamaged = hasBeenDamaged;
    this.isShown = isShown;
  }

  @Override
  public boolean hasBeenDamaged() {
    return hasBeenDamaged;
  }

  @Override
  @Local("shown")
  public boolean isShown() {
    return isShown;
  }

  @Override
  public String toString() {
    return "WalkaroundInspectionCheckoutRequirement{"
        + "hasBeenDamaged=" + hasBeenDamaged
        + ", isShown=" + isShown
    + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any WalkaroundInspectionCheckoutRequirement and compares through its accessors, so a
    // different subclass with the same flags is equal.
    if (o instanceof WalkaroundInspectionCheckoutRequirement) {
      WalkaroundInspectionCheckoutRequirement that = (WalkaroundInspectionCheckoutRequirement) o;
      return (this.hasBeenDamaged == that.hasBeenDamaged())
           && (this.isShown == that.isShown());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each flag adds one round: multiply by 1000003, then XOR 1231 for true or 1237 for false.
    // With hasBeenDamaged true the first round gives 1000003 ^ 1231 = 1001100, and the next
    // multiply wraps as int arithmetic does.
    int h = 1;
    h *= 1000003;
    h ^= hasBeenDamaged ? 1231 : 1237;
    h *= 1000003;
    h ^= !isShown ? 1237 : 1231;
    return h;
  }

  /**
   * Reads hasBeenDamaged then isShown, matching writeToParcel; changing the order on only one side
   * would swap the two flags.
   */
  private AutoParcelGson_WalkaroundInspectionCheckoutRequirement(Parcel in) {
    this(
      ((Boolean) in.readValue(CL)).booleanValue(),
      ((Boolean) in.readValue(CL)).booleanValue());
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(hasBeenDamaged);
    dest.writeValue(isShown);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public WalkaroundInspectionCheckoutRequirement.Builder toBuilder() {
    return new AutoParcelGson_WalkaroundInspectionCheckoutRequirement.Builder(this);
  }

  static final class Builder extends WalkaroundInspectionCheckoutRequirement.Builder {
    /**
     * Bit 0 marks hasBeenDamaged as set and bit 1 marks isShown, so build can tell an explicit
     * false from a field never set.
     */
    private final BitSet set$ = new BitSet();

    private boolean hasBeenDamaged;
    private boolean isShown;

    Builder() {
    }

    Builder(WalkaroundInspectionCheckoutRequirement source) {
      hasBeenDamaged(source.hasBeenDamaged());
      isShown(source.isShown());
    }

    @Override
    public WalkaroundInspectionCheckoutRequirement.Builder hasBeenDamaged(boolean hasBeenDamaged) {
      this.hasBeenDamaged = hasBeenDamaged;
      set$.set(0);
      return this;
    }
    @Override
    public WalkaroundInspectionCheckoutRequirement.Builder isShown(boolean isShown) {
      this.isShown = isShown;
      set$.set(1);
      return this;
    }

    @Override
    public WalkaroundInspectionCheckoutRequirement build() {
      // With only hasBeenDamaged called, bit 1 is clear, the loop appends " isShown" and the
      // message reads "Missing required properties: isShown".
      if (set$.cardinality() < 2) {
        String[] MANDATORY = {"hasBeenDamaged", "isShown"};
        StringBuilder missing = new StringBuilder();
        for (int i = 0; i < 2; ++i) {
          if (!set$.get(i)) {
            missing.append(' ').append(MANDATORY[i]);
          }
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoParcelGson_WalkaroundInspectionCheckoutRequirement(
          this.hasBeenDamaged,
          this.isShown);
    }
  }

}
