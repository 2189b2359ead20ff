/*
 * Holds the five steps of a check-in (exterior inspection, interior inspection, unlock, fuel and
 * mileage) as one immutable value that Gson fills by JSON key and that can travel through a
 * Parcel. Each path that builds an instance (JSON aside: the Parcel constructor and the Builder)
 * ends in the private constructor, which rejects any null step. Because of that, equals and
 * hashCode can use the fields without null checks. The Builder records which setters were called
 * in a BitSet and refuses to build until all five have been called.
 */
package com.syvafen.android.data.model.open.agreement;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_OpenAgreementCheckin_Steps extends OpenAgreementCheckin.Steps {

  public static final Parcelable.Creator<AutoParcelGson_OpenAgreementCheckin_Steps> CREATOR = new Parcelable.Creator<AutoParcelGson_OpenAgreementCheckin_Steps>() {
    @Override
    public AutoParcelGson_OpenAgreementCheckin_Steps createFromParcel(Parcel in) {
      return new AutoParcelGson_OpenAgreementCheckin_Steps(in);
    }

    @Override
    public AutoParcelGson_OpenAgreementCheckin_Steps[] newArray(int size) {
      return new AutoParcelGson_OpenAgreementCheckin_Steps[size];
    }
  };

  /**
   * Lets Parcel.readValue find the classes of the nested step objects when the parcel is read
   * back.
   */
  private static final ClassLoader CL = AutoParcelGson_OpenAgreementCheckin_Steps.class.getClassLoader();

  @SerializedName("exterior_inspection")
  private final OpenAgreementCheckin.ExteriorInspection exteriorInspection;

  @SerializedName("interior_inspection")
  private final OpenAgreementCheckin.InteriorInspection interiorInspection;

  @SerializedName("unlock")
  private final OpenAgreementLock unlock;

  @SerializedName("fuel")
  private final OpenAgreementFuel fuel;

  @SerializedName("mileage")
  private final OpenAgreementMileage mileage;

  /**
   * Throws NullPointerException naming the first null argument, checking in parameter order, so
   * the fields set after this point are never null.
   */
  private AutoParcelGson_OpenAgreementCheckin_Steps(
      OpenAgreementCheckin.ExteriorInspection exteriorInspection,
      OpenAgreementCheckin.InteriorInspection interiorInspection,
      OpenAgreementLock unlock,
      OpenAgreementFuel fuel,
      OpenAgreementMileage mileage) {
    if (exteriorInspection == null) {
      throw new NullPointerException("Null exteriorInspection");
    }
    this.exteriorInspection = exteriorInspection;
    if (interiorInspection == null) {
      throw new NullPointerException("Null interiorInspection");
    }
    this.interiorInspection = interiorInspection;
    if (unlock == null) {
      throw new NullPointerException("Null unlock");
    }
    this.unlock = unlock;
    if (fuel == null) {
      throw new NullPointerException("Null fuel");
    }
    this.fuel = fuel;
    if (mileage == null) {
      throw new NullPointerException("Null mileage");
    }
    this.mileage = mileage;
  }

  @Override
  public OpenAgreementCheckin.ExteriorInspection exteriorInspection() {
    return exteriorInspection;
  }

  @Override
  public OpenAgreementCheckin.InteriorInspection interiorInspection() {
    return interiorInspection;
  }

  @Override
  public OpenAgreementLock unlock() {
    return unlock;
  }

  @Override
  public OpenAgreementFuel fuel() {
    return fuel;
  }

  @Override
  public OpenAgreementMileage mileage() {
    return mileage;
  }

  @Override
  public String toString() {
    return "Steps{"
        + "exteriorInspection=" + exteriorInspection
        + ", interiorInspection=" + interiorInspection
        + ", unlock=" + unlock
        + ", fuel=" + fuel
        + ", mileage=" + mileage
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any Steps through its accessors, with no null guards on this side, since
    // every field here is non-null. Values are compared field by field with each step's own
    // equals.
    if (o instanceof OpenAgreementCheckin.Steps) {
      OpenAgreementCheckin.Steps that = (OpenAgreementCheckin.Steps) o;
      return (this.exteriorInspection.equals(that.exteriorInspection()))
           && (this.interiorInspection.equals(that.interiorInspection()))
           && (this.unlock.equals(that.unlock()))
           && (this.fuel.equals(that.fuel()))
           && (this.mileage.equals(that.mileage()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 and XORs in each step's hash, in field order; int overflow wraps. For
    // example, the first step gives 1000003 XOR exteriorInspection's hash.
    int h = 1;
    h *= 1000003;
    h = h ^ exteriorInspection.hashCode();
    h *= 1000003;
    h = h ^ interiorInspection.hashCode();
    h *= 1000003;
    h = h ^ unlock.hashCode();
    h *= 1000003;
    h = h ^ fuel.hashCode();
    h *= 1000003;
    h = h ^ mileage.hashCode();
    return h;
  }

  /**
   * Reads the five steps in write order and passes them through the checking constructor. A parcel
   * holding a null step therefore fails with NullPointerException, not with a partly built object.
   */
  private AutoParcelGson_OpenAgreementCheckin_Steps(Parcel in) {
    this(
        (OpenAgreementCheckin.ExteriorInspection) in.readValue(CL),
        (OpenAgreementCheckin.InteriorInspection) in.readValue(CL),
        (OpenAgreementLock) in.readValue(CL),
        (OpenAgreementFuel) in.readValue(CL),
        (OpenAgreementMileage) in.readValue(CL)
    );
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(exteriorInspection);
    dest.writeValue(interiorInspection);
    dest.writeValue(unlock);
    dest.writeValue(fuel);
    dest.writeValue(mileage);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public OpenAgreementCheckin.Steps.Builder toBuilder() {
    return new AutoParcelGson_OpenAgreementCheckin_Steps.Builder(this);
  }

  /**
   * Each setter stores its value and sets its own bit in set$: 0 for exteriorInspection, 1 for
   * interiorInspection, 2 for unlock, 3 for fuel, 4 for mileage. The bits record that a setter was
   * called, not that the value is non-null.
   */
  static final class Builder extends OpenAgreementCheckin.Steps.Builder {
    private OpenAgreementCheckin.ExteriorInspection exteriorInspection;
    private OpenAgreementCheckin.InteriorInspection interiorInspection;
    private OpenAgreementLock unlock;
    private OpenAgreementFuel fuel;
    private OpenAgreementMileage mileage;
    private final BitSet set$ = new java.util.BitSet();

    Builder() {
    }

    /**
     * Calls all five setters, so every bit is set and build passes the completeness check straight
     * away.
     */
    Builder(OpenAgreementCheckin.Steps source) {
      exteriorInspection(source.exteriorInspection());
      interiorInspection(source.interiorInspection());
      unlock(source.unlock());
      fuel(source.fuel());
      mileage(source.mileage());
    }

    @Override
    public OpenAgreementCheckin.Steps.Builder exteriorInspection(OpenAgreementCheckin.ExteriorInspection exteriorInspection) {
      this.exteriorInspection = exteriorInspection;
      set$.set(0);
      return this;
    }

    @Override
    public OpenAgreementCheckin.Steps.Builder interiorInspection(OpenAgreementCheckin.InteriorInspection interiorInspection) {
      this.interiorInspection = interiorInspection;
      set$.set(1);
      return this;
    }

    @Override
    public OpenAgreementCheckin.Steps.Builder unlock(OpenAgreementLock unlock) {
      this.unlock = unlock;
      set$.set(2);
      return this;
    }

    @Override
    public OpenAgreementCheckin.Steps.Builder fuel(OpenAgreementFuel fuel) {
      this.fuel = fuel;
      set$.set(3);
      return this;
    }

    @Override
    public OpenAgreementCheckin.Steps.Builder mileage(OpenAgreementMileage mileage) {
      this.mileage = mileage;
      set$.set(4);
      return this;
    }

    @Override
    public OpenAgreementCheckin.Steps build() {
      // Fewer than five set bits means some setter was never called. The loop lists the missing
      // names in bit order, each preceded by a space. For example, if only exteriorInspection and
      // fuel were set, bits 0 and 3 give a cardinality of 2 and the message "Missing required
      // properties: interiorInspection unlock mileage". If a setter was called with null, its bit
      // is set, so the check passes and the constructor throws NullPointerException instead.
      if (set$.cardinality() < 5) {
        String[] VALUES = new String[] {
            "exteriorInspection",
            "interiorInspection",
            "unlock",
            "fuel",
            "mileage"
        };
        StringBuilder missing = new StringBuilder();
        for (int i = 0; i < VALUES.length; i++) {
          if (!set$.get(i)) {
            missing.append(' ').append(VALUES[i]);
          }
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoParcelGson_OpenAgreementCheckin_Steps(
          exteriorInspection,
          interiorInspection,
          unlock,
          fuel,
          mileage);
    }
  }

}
