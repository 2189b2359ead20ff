/*
 * An immutable check-in part that pairs the check-in requirements with a shown flag, mapped to
 * JSON keys through the Gson annotations and passed between Android components as a Parcel. The
 * Builder tracks both properties in a two-bit set, and build() refuses to create an instance until
 * both have been set. toBuilder() starts a builder from an existing instance.
 */
package com.syvafen.android.data.model.agreement;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.annotation.Local;
import com.syvafen.android.data.model.agreement.checkin.CheckinRequirements;
import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_AgreementCheckin extends AgreementCheckin {

  public static final Parcelable.Creator<AutoParcelGson_AgreementCheckin> CREATOR = new Parcelable.Creator<AutoParcelGson_AgreementCheckin>() {
@Override
    public AutoParcelGson_AgreementCheckin createFromParcel(Parcel in) {
      return new AutoParcelGson_AgreementCheckin(in);
    }

@Override
    public AutoParcelGson_AgreementCheckin[] newArray(int size) {
      return new AutoParcelGson_AgreementCheckin[size];
    }
  };
  private static final ClassLoader CL = AutoParcelGson_AgreementCheckin.class.getClassLoader();

@SerializedName("checkin_requirements")
  private final CheckinRequirements checkinRequirements;
@SerializedName("shown")
  private final boolean shown;

  /**
   * Only checkinRequirements is null-checked, because shown is a primitive and cannot be null.
   */
  private AutoParcelGson_AgreementCheckin(
CheckinRequirements checkinRequirements, 
boolean shown) {
    if (checkinRequirements == null) {
      throw new NullPointerException("Null checkinRequirements");
    }
    this.checkinRequirements = checkinRequirements;
    this.shown = shown;
  }

  @Override
  public CheckinRequirements getCheckinRequirements() {
    return checkinRequirements;
  }

  @Local("shown")
  @Override
  public boolean isShown() {
    return shown;
  }

  @Override
  public String toString() {
    return "AgreementCheckin{"
         + "checkinRequirements=" + checkinRequirements + ", "
         + "shown=" + shown
        + "}";
  }

  /**
   * Accepts any AgreementCheckin and compares the requirements with equals and the flag with ==.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AgreementCheckin) {
      AgreementCheckin that = (AgreementCheckin) o;
      return (this.checkinRequirements.equals(that.getCheckinRequirements()))
           && (this.shown == that.isShown());
    }
    return false;
  }

  /**
   * The flag is folded in as 1231 for true and 1237 for false, the same values Boolean.hashCode
   * uses. With shown true, h = ((1 * 1000003) ^ requirementsHash) * 1000003 ^ 1231.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.checkinRequirements.hashCode();
    h *= 1000003;
    h ^= this.shown ? 1231 : 1237;
    return h;
  }

  /**
   * writeValue stored shown as a boxed Boolean, so it is read back as a Boolean and unboxed into
   * the constructor's boolean parameter.
   */
  private AutoParcelGson_AgreementCheckin(Parcel in) {
    this(
         (CheckinRequirements) in.readValue(CL),
         (Boolean) in.readValue(CL)
    );
  }

  /**
   * The write order, requirements first and then shown, must match the reads in the Parcel
   * constructor.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(checkinRequirements);
    dest.writeValue(shown);
  }

  @Override
  public AgreementCheckin.Builder toBuilder() {
    return new AutoParcelGson_AgreementCheckin.Builder(this);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  static final class Builder extends AgreementCheckin.Builder {
    private CheckinRequirements checkinRequirements;
    private boolean shown;
    /**
     * Bit 0 tracks checkinRequirements and bit 1 tracks shown. Because shown defaults to false,
     * only its bit tells "explicitly set to false" apart from "never set".
     */
    private final BitSet setProperties = new BitSet();

    Builder() {
    }

    /**
     * Copying both properties through the setters sets both bits, so a builder made by toBuilder()
     * can build at once.
     */
    Builder(AgreementCheckin source) {
      checkinRequirements(source.getCheckinRequirements());
      shown(source.isShown());
    }

    @Override
    public AgreementCheckin.Builder checkinRequirements(CheckinRequirements checkinRequirements) {
      this.checkinRequirements = checkinRequirements;
      setProperties.set(0);
      return this;
    }

    @Override
    public AgreementCheckin.Builder shown(boolean shown) {
      this.shown = shown;
      setProperties.set(1);
      return this;
    }

    @Override
    public AgreementCheckin build() {
      // Fewer than two set bits lists the unset names. For example, if only checkinRequirements
      // was set, the message is "Missing required properties: shown".
      if (setProperties.cardinality() < 2) {
        String[] propertyNames = {"checkinRequirements", "shown"};
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 2; i++) {
          if (!setProperties.get(i)) {
            builder.append(' ').append(propertyNames[i]);
          }
        }
        throw new IllegalStateException("Missing required properties:" + builder);
      }
      return new AutoParcelGson_AgreementCheckin(
          checkinRequirements,
          shown);
    }
  }

}
