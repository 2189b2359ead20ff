/*
 * An immutable car summary with a title, a plate number and an optional display-energy string,
 * mapped to JSON keys through the Gson annotations and passed between Android components as a
 * Parcel. title and plateNumber must be non-null, while displayEnergy may be null, and equals and
 * hashCode follow that split.
 */
package com.syvafen.android.data.model.agreement;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_AgreementCar extends AgreementCar {

  public static final Parcelable.Creator<AutoParcelGson_AgreementCar> CREATOR = new Parcelable.Creator<AutoParcelGson_AgreementCar>() {
@Override
    public AutoParcelGson_AgreementCar createFromParcel(Parcel in) {
      return new AutoParcelGson_AgreementCar(in);
    }

@Override
    public AutoParcelGson_AgreementCar[] newArray(int size) {
      return new AutoParcelGson_AgreementCar[size];
    }
  };
  private static final ClassLoader CL = AutoParcelGson_AgreementCar.class.getClassLoader();

@SerializedName("title")
  private final String title;
@SerializedName("plate_number")
  private final String plateNumber;
@SerializedName("display_energy")
  private final String displayEnergy;

  /**
   * A null title or plateNumber throws a NullPointerException naming the field, checked in that
   * order; displayEnergy is stored even when null.
   */
  private AutoParcelGson_AgreementCar(
String title, 
String plateNumber, 
String displayEnergy) {
    if (title == null) {
      throw new NullPointerException("Null title");
    }
    this.title = title;
    if (plateNumber == null) {
      throw new NullPointerException("Null plateNumber");
    }
    this.plateNumber = plateNumber;
    this.displayEnergy = displayEnergy;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public String getPlateNumber() {
    return plateNumber;
  }

  @Override
  public String getDisplayEnergy() {
    return displayEnergy;
  }

  @Override
  public String toString() {
    return "AgreementCar{"
         + "title=" + title + ", "
         + "plateNumber=" + plateNumber + ", "
         + "displayEnergy=" + displayEnergy
        + "}";
  }

  /**
   * Accepts any AgreementCar and compares through its getters. title and plateNumber are compared
   * directly, and displayEnergy is compared null-aware, so two null values count as equal.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AgreementCar) {
      AgreementCar that = (AgreementCar) o;
      return (this.title.equals(that.getTitle()))
           && (this.plateNumber.equals(that.getPlateNumber()))
           && ((this.displayEnergy == null) ? (that.getDisplayEnergy() == null) : this.displayEnergy.equals(that.getDisplayEnergy()));
    }
    return false;
  }

  /**
   * Uses the same multiply-by-1000003 then XOR mixing, in field order, with a null displayEnergy
   * contributing 0.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.title.hashCode();
    h *= 1000003;
    h ^= this.plateNumber.hashCode();
    h *= 1000003;
    h ^= (this.displayEnergy == null) ? 0 : this.displayEnergy.hashCode();
    return h;
  }

  /**
   * Reads the three strings in the order written: title, plateNumber, displayEnergy. The checking
   * constructor then rejects a null title or plateNumber.
   */
  private AutoParcelGson_AgreementCar(Parcel in) {
    this(
         (String) in.readValue(CL),
         (String) in.readValue(CL),
         (String) in.readValue(CL)
    );
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(title);
    dest.writeValue(plateNumber);
    dest.writeValue(displayEnergy);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  static final class Builder extends AgreementCar.Builder {
    private final BitSet setProperties = new BitSet();
  }

}
