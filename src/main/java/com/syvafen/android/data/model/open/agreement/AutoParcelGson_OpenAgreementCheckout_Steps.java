/*
 * Immutable holder for the five checkout steps: exterior inspection, lock, fuel, mileage and
 * damages. Gson fills it through the @SerializedName keys, the nested Builder fills it, or it is
 * rebuilt from an Android Parcel. The Builder and the Parcel paths both end in the private
 * five-argument constructor, which rejects null for the first four steps and leaves damages
 * optional. writeToParcel and the Parcel constructor must keep the same field order, because
 * values are written and read by position. toBuilder copies an instance into a Builder so that one
 * step can be replaced and a new instance built.
 */
package com.syvafen.android.data.model.open.agreement;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_OpenAgreementCheckout_Steps extends OpenAgreementCheckout.Steps {
  /**
   * Gson reads and writes this field under the JSON key exterior_inspection instead of the Java
   * name; the other four fields follow the same pattern with their own keys.
   */
  @SerializedName("exterior_inspection")
  private final OpenAgreementCheckout.ExteriorInspection exteriorInspection;
  @SerializedName("lock")
  private final OpenAgreementLock lock;
  @SerializedName("fuel")
  private final OpenAgreementFuel fuel;
  @SerializedName("mileage")
  private final OpenAgreementMileage mileage;
  @SerializedName("damages")
  private final OpenAgreementCheckout.Damages damages;

  /**
   * Checks run one field at a time in declaration order, so the exception names the first null
   * among the four required steps; damages is stored unchecked and may be null.
   */
  private AutoParcelGson_OpenAgreementCheckout_Steps(
      OpenAgreementCheckout.ExteriorInspection exteriorInspection,
      OpenAgreementLock lock,
      OpenAgreementFuel fuel,
      OpenAgreementMileage mileage,
      OpenAgreementCheckout.Damages damages) {
    if (exteriorInspection == null) {
      throw new NullPointerException("Null exteriorInspection");
    }
    this.exteriorInspection = exteriorInspection;
    if (lock == null) {
      throw new NullPointerException("Null lock");
    }
    this.lock = lock;
    if (fuel == null) {
      throw new NullPointerException("Null fuel");
    }
    this.fuel = fuel;
    if (mileage == null) {
      throw new NullPointerException("Null mileage");
    }
    this.mileage = mileage;
    this.damages = damages;
  }

  @Override
  public OpenAgreementCheckout.ExteriorInspection exteriorInspection() {
    return exteriorInspection;
  }

  @Override
  public OpenAgreementLock lock() {
    return lock;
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
  public OpenAgreementCheckout.Damages damages() {
    return damages;
  }

  public String toString() {
    return "Steps{"
        + "exteriorInspection=" + exteriorInspection
        + ", lock=" + lock
        + ", fuel=" + fuel
        + ", mileage=" + mileage
        + ", damages=" + damages
        + "}";
  }

  /**
   * Accepts any OpenAgreementCheckout.Steps and reads the other object through its accessors. The
   * four required fields are dereferenced directly because the constructor refuses null for them,
   * while damages uses a null-aware comparison.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof OpenAgreementCheckout.Steps) {
      OpenAgreementCheckout.Steps that = (OpenAgreementCheckout.Steps) o;
      return (this.exteriorInspection.equals(that.exteriorInspection()))
           && (this.lock.equals(that.lock()))
           && (this.fuel.equals(that.fuel()))
           && (this.mileage.equals(that.mileage()))
           && ((this.damages == null) ? (that.damages() == null) : this.damages.equals(that.damages()));
    }
    return false;
  }

  /**
   * Folds the fields in declaration order by multiplying by 1000003 and XOR-ing each field's hash,
   * so objects that are equal under equals get equal hashes; a null damages contributes 0, and int
   * overflow simply wraps.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= exteriorInspection.hashCode();
    h *= 1000003;
    h ^= lock.hashCode();
    h *= 1000003;
    h ^= fuel.hashCode();
    h *= 1000003;
    h ^= mileage.hashCode();
    h *= 1000003;
    h ^= (damages == null) ? 0 : damages.hashCode();
    return h;
  }

  /**
   * Reads the five values in exactly the order writeToParcel wrote them and passes them to the
   * main constructor, so a parcel that carries a null required step fails here with
   * NullPointerException.
   */
  private AutoParcelGson_OpenAgreementCheckout_Steps(android.os.Parcel in) {
      this(
          (OpenAgreementCheckout.ExteriorInspection) in.readValue(CL),
          (OpenAgreementLock) in.readValue(CL),
          (OpenAgreementFuel) in.readValue(CL),
          (OpenAgreementMileage) in.readValue(CL),
          (OpenAgreementCheckout.Damages) in.readValue(CL)
      );
  }

  /**
   * 0 tells Android that the parcel carries no file descriptors or other special objects.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(android.os.Parcel dest, int flags) {
      // Order is positional: changing the sequence of these writes without changing the reads
      // would put values into the wrong fields or fail the casts.
      dest.writeValue(exteriorInspection);
      dest.writeValue(lock);
      dest.writeValue(fuel);
      dest.writeValue(mileage);
      dest.writeValue(damages);
  }

  @Override
  public OpenAgreementCheckout.Steps.Builder toBuilder() {
    return new AutoParcelGson_OpenAgreementCheckout_Steps.Builder(this);
  }

  /**
   * Class loader handed to readValue so that the nested model types can be resolved when
   * unparcelling; being static, it is set during class initialization, before any Parcel
   * constructor can run.
   */
  private static final ClassLoader CL = AutoParcelGson_OpenAgreementCheckout_Steps.class.getClassLoader();

  /**
   * Android looks up this public static field to recreate instances from a Parcel; newArray only
   * allocates an empty array of the requested size.
   */
  public static final android.os.Parcelable.Creator<AutoParcelGson_OpenAgreementCheckout_Steps> CREATOR = new android.os.Parcelable.Creator<AutoParcelGson_OpenAgreementCheckout_Steps>() {
      @Override
      public AutoParcelGson_OpenAgreementCheckout_Steps createFromParcel(android.os.Parcel in) {
          return new AutoParcelGson_OpenAgreementCheckout_Steps(in);
      }

      @Override
      public AutoParcelGson_OpenAgreementCheckout_Steps[] newArray(int size) {
          return new AutoParcelGson_OpenAgreementCheckout_Steps[size];
      }
  };

  /**
   * Mutable collector for the five steps; set$ marks which required setters have been called, with
   * bit 0 for exteriorInspection, 1 for lock, 2 for fuel and 3 for mileage.
   */
  static final class Builder extends OpenAgreementCheckout.Steps.Builder {
    private OpenAgreementCheckout.ExteriorInspection exteriorInspection;
    private OpenAgreementLock lock;
    private OpenAgreementFuel fuel;
    private OpenAgreementMileage mileage;
    private OpenAgreementCheckout.Damages damages;
    private final BitSet set$ = new BitSet();
    Builder() {
    }

    /**
     * Goes through the setters, so all four required bits get set and build() passes its check
     * straight away on a copy made by toBuilder.
     */
    Builder(OpenAgreementCheckout.Steps source) {
      exteriorInspection(source.exteriorInspection());
      lock(source.lock());
      fuel(source.fuel());
      mileage(source.mileage());
      damages(source.damages());
    }

    /**
     * Passing null still sets the bit, so build() passes the missing-property check and the
     * constructor then throws NullPointerException instead.
     */
    @Override
    public OpenAgreementCheckout.Steps.Builder exteriorInspection(OpenAgreementCheckout.ExteriorInspection exteriorInspection) {
      this.exteriorInspection = exteriorInspection;
      set$.set(0);
      return this;
    }

    @Override
    public OpenAgreementCheckout.Steps.Builder lock(OpenAgreementLock lock) {
      this.lock = lock;
      set$.set(1);
      return this;
    }

    @Override
    public OpenAgreementCheckout.Steps.Builder fuel(OpenAgreementFuel fuel) {
      this.fuel = fuel;
      set$.set(2);
      return this;
    }

    @Override
    public OpenAgreementCheckout.Steps.Builder mileage(OpenAgreementMileage mileage) {
      this.mileage = mileage;
      set$.set(3);
      return this;
    }

    /**
     * Sets no bit, which is what keeps damages optional in build().
     */
    @Override
    public OpenAgreementCheckout.Steps.Builder damages(OpenAgreementCheckout.Damages damages) {
      this.damages = damages;
      return this;
    }

    /**
     * Throws when fewer than four required bits are set and lists every unset property in
     * declaration order. For example, with only lock and fuel set, bits 0 and 3 are clear and the
     * message is "Missing required properties: exteriorInspection mileage".
     */
    @Override
    public OpenAgreementCheckout.Steps build() {
      if (set$.cardinality() < 4) {
        java.lang.String[] propertyNames = {
            "exteriorInspection",
            "lock",
            "fuel",
            "mileage"
        };
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 4; i++) {
          if (!set$.get(i)) {
            builder.append(' ').append(propertyNames[i]);
          }
        }
        throw new IllegalStateException("Missing required properties:" + builder);
      }
      return new AutoParcelGson_OpenAgreementCheckout_Steps(
          this.exteriorInspection,
          this.lock,
          this.fuel,
          this.mileage,
          this.damages);
    }
  }

}
