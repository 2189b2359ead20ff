/*
 * Immutable value for the lock step: a CarCoordinates value, two Boolean flags isLocked and
 * isUnlocked, and two strings completedAt and displayCompletedAt, which Gson maps from snake_case
 * JSON keys. Every field may be null, because neither the constructor nor the Builder checks
 * anything, so equals and hashCode compare field by field with null handled explicitly. The two
 * flags are stored independently, and nothing here keeps them consistent with each other. Parcel
 * writes and reads use the same five-slot order, and toBuilder copies all five fields into a
 * Builder.
 */
package com.syvafen.android.data.model.open.agreement;

import com.syvafen.android.data.model.open.CarCoordinates;
import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_OpenAgreementLock extends OpenAgreementLock {
  /**
   * The only field of a project-defined type; when unparcelling it is rebuilt through readValue
   * with the class loader CL.
   */
  @SerializedName("coordinates")
  private final CarCoordinates coordinates;
  @SerializedName("is_locked")
  private final Boolean isLocked;
  @SerializedName("is_unlocked")
  private final Boolean isUnlocked;
  /**
   * Both completion fields keep the strings exactly as received; nothing in this class parses or
   * checks their format.
   */
  @SerializedName("completed_at")
  private final String completedAt;
  @SerializedName("display_completed_at")
  private final String displayCompletedAt;

  /**
   * Stores every argument as given, with no null checks, unlike the checkout steps constructor.
   */
  private AutoParcelGson_OpenAgreementLock(
      CarCoordinates coordinates,
      Boolean isLocked,
      Boolean isUnlocked,
      String completedAt,
      String displayCompletedAt) {
    this.coordinates = coordinates;
    this.isLocked = isLocked;
    this.isUnlocked = isUnlocked;
    this.completedAt = completedAt;
    this.displayCompletedAt = displayCompletedAt;
  }

  @Override
  public CarCoordinates coordinates() {
    return coordinates;
  }

  @Override
  public Boolean isLocked() {
    return isLocked;
  }

  @Override
  public Boolean isUnlocked() {
    return isUnlocked;
  }

  @Override
  public String completedAt() {
    return completedAt;
  }

  @Override
  public String displayCompletedAt() {
    return displayCompletedAt;
  }

  public String toString() {
    return "OpenAgreementLock{"
        + "coordinates=" + coordinates
        + ", isLocked=" + isLocked
        + ", isUnlocked=" + isUnlocked
        + ", completedAt=" + completedAt
        + ", displayCompletedAt=" + displayCompletedAt
        + "}";
  }

  /**
   * Accepts any OpenAgreementLock and compares each of the five fields through the other object's
   * accessors; two nulls are equal, and null against a value is unequal.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof OpenAgreementLock) {
      OpenAgreementLock that = (OpenAgreementLock) o;
      return (this.coordinates == null ? that.coordinates() == null : this.coordinates.equals(that.coordinates()))
           && (this.isLocked == null ? that.isLocked() == null : this.isLocked.equals(that.isLocked()))
           && (this.isUnlocked == null ? that.isUnlocked() == null : this.isUnlocked.equals(that.isUnlocked()))
           && (this.completedAt == null ? that.completedAt() == null : this.completedAt.equals(that.completedAt()))
           && (this.displayCompletedAt == null ? that.displayCompletedAt() == null : this.displayCompletedAt.equals(that.displayCompletedAt()));
    }
    return false;
  }

  /**
   * Folds the five fields in declaration order, multiplying by 1000003 and XOR-ing each hash, with
   * 0 for null, so it agrees with equals.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (coordinates == null) ? 0 : coordinates.hashCode();
    h *= 1000003;
    h ^= (isLocked == null) ? 0 : isLocked.hashCode();
    h *= 1000003;
    h ^= (isUnlocked == null) ? 0 : isUnlocked.hashCode();
    h *= 1000003;
    h ^= (completedAt == null) ? 0 : completedAt.hashCode();
    h *= 1000003;
    h ^= (displayCompletedAt == null) ? 0 : displayCompletedAt.hashCode();
    return h;
  }

  /**
   * Reads coordinates, isLocked, isUnlocked, completedAt and displayCompletedAt in that order, the
   * order writeToParcel uses; any change to one side must be made on the other.
   */
  private AutoParcelGson_OpenAgreementLock(android.os.Parcel in) {
      this(
          (CarCoordinates) in.readValue(CL),
          (Boolean) in.readValue(CL),
          (Boolean) in.readValue(CL),
          (String) in.readValue(CL),
          (String) in.readValue(CL)
      );
  }

  /**
   * 0 means that the parcel holds no file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(android.os.Parcel dest, int flags) {
      // Values go out by position, so inserting or reordering a write shifts every later field
      // when it is read back.
      dest.writeValue(coordinates);
      dest.writeValue(isLocked);
      dest.writeValue(isUnlocked);
      dest.writeValue(completedAt);
      dest.writeValue(displayCompletedAt);
  }

  @Override
  public OpenAgreementLock.Builder toBuilder() {
    return new AutoParcelGson_OpenAgreementLock.Builder(this);
  }

  /**
   * Class loader handed to readValue so that CarCoordinates can be resolved during unparcelling.
   */
  private static final ClassLoader CL = AutoParcelGson_OpenAgreementLock.class.getClassLoader();

  /**
   * Android looks up this public static field to recreate instances from a Parcel.
   */
  public static final android.os.Parcelable.Creator<AutoParcelGson_OpenAgreementLock> CREATOR = new android.os.Parcelable.Creator<AutoParcelGson_OpenAgreementLock>() {
      @Override
      public AutoParcelGson_OpenAgreementLock createFromParcel(android.os.Parcel in) {
          return new AutoParcelGson_OpenAgreementLock(in);
      }

      @Override
      public AutoParcelGson_OpenAgreementLock[] newArray(int size) {
          return new AutoParcelGson_OpenAgreementLock[size];
      }
  };

  /**
   * Plain mutable collector; every setter only stores its argument, so build() accepts any
   * combination of the five fields, null or unset.
   */
  static final class Builder extends OpenAgreementLock.Builder {
    private CarCoordinates coordinates;
    private Boolean isLocked;
    private Boolean isUnlocked;
    private String completedAt;
    private String displayCompletedAt;
    private final BitSet set$ = new BitSet();
    Builder() {
    }

    /**
     * Copies all five fields through the setters, so a toBuilder copy builds an instance equal to
     * the source unless a field is changed first.
     */
    Builder(OpenAgreementLock source) {
      coordinates(source.coordinates());
      isLocked(source.isLocked());
      isUnlocked(source.isUnlocked());
      completedAt(source.completedAt());
      displayCompletedAt(source.displayCompletedAt());
    }

    @Override
    public OpenAgreementLock.Builder coordinates(CarCoordinates coordinates) {
      this.coordinates = coordinates;
      return this;
    }

    @Override
    public OpenAgreementLock.Builder isLocked(Boolean isLocked) {
      this.isLocked = isLocked;
      return this;
    }

    @Override
    public OpenAgreementLock.Builder isUnlocked(Boolean isUnlocked) {
      this.isUnlocked = isUnlocked;
      return this;
    }

    @Override
    public OpenAgreementLock.Builder completedAt(String completedAt) {
      this.completedAt = completedAt;
      return this;
    }

    @Override
    public OpenAgreementLock.Builder displayCompletedAt(String displayCompletedAt) {
      this.displayCompletedAt = displayCompletedAt;
      return this;
    }

    /**
     * Passes the collected values straight to the unchecked constructor, so a Builder on which
     * nothing was called yields an instance with all fields null.
     */
    @Override
    public OpenAgreementLock build() {
      if (set$.cardinality() < 0) {
        StringBuilder builder = new StringBuilder();
        throw new IllegalStateException("Missing required properties:" + builder);
      }
      return new AutoParcelGson_OpenAgreementLock(
          this.coordinates,
          this.isLocked,
          this.isUnlocked,
          this.completedAt,
          this.displayCompletedAt);
    }
  }

}
