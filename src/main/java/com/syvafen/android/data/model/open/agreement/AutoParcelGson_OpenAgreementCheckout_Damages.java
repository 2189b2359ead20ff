/*
 * Holds a damage report for a checkout: whether damage happened, a text description, lists of
 * photo files, photo Uris and photo checksums, and a confirmation flag. Gson reads it under the
 * snake_case keys given, and it can pass as a Parcelable. Every field is optional and may be null,
 * so equals, hashCode and toString treat null as an ordinary value. Instances come from the
 * private constructor, reached from Builder.build or from CREATOR through the Parcel constructor,
 * and toBuilder gives a Builder preloaded with this instance's values.
 */
package com.syvafen.android.data.model.open.agreement;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.BitSet;

final class AutoParcelGson_OpenAgreementCheckout_Damages extends OpenAgreementCheckout.Damages {

  @SerializedName("has_been_damaged")
  private final Boolean hasBeenDamaged;
  @SerializedName("description")
  private final String description;
  @SerializedName("photo_files")
  private final ArrayList<File> photoFiles;
  @SerializedName("photo_uris")
  private final ArrayList<Uri> photoUris;
  @SerializedName("photo_checksums")
  private final ArrayList<String> photoChecksums;
  @SerializedName("is_confirmed")
  private final Boolean isConfirmed;

  private AutoParcelGson_OpenAgreementCheckout_Damages(
      Boolean hasBeenDamaged,
      String description,
      ArrayList<File> photoFiles,
      ArrayList<Uri> photoUris,
      ArrayList<String> photoChecksums,
      Boolean isConfirmed) {
    // No field is checked or copied: the three lists are kept as the same ArrayList objects the
    // caller passed, so later changes to those lists show through the accessors and change equals
    // and hashCode results.
    this.hasBeenDamaged = hasBeenDamaged;
    this.description = description;
    this.photoFiles = photoFiles;
    this.photoUris = photoUris;
    this.photoChecksums = photoChecksums;
    this.isConfirmed = isConfirmed;
  }

  @Override
  public Boolean hasBeenDamaged() {
    return hasBeenDamaged;
  }

  @Override
  public String description() {
    return description;
  }

  @Override
  public ArrayList<File> photoFiles() {
    return photoFiles;
  }

  @Override
  public ArrayList<Uri> photoUris() {
    return photoUris;
  }

  @Override
  public ArrayList<String> photoChecksums() {
    return photoChecksums;
  }

  @Override
  public Boolean isConfirmed() {
    return isConfirmed;
  }

  @Override
  public String toString() {
    return "Damages{"
        + "hasBeenDamaged=" + hasBeenDamaged
        + ", description=" + description
        + ", photoFiles=" + photoFiles
        + ", photoUris=" + photoUris
        + ", photoChecksums=" + photoChecksums
        + ", isConfirmed=" + isConfirmed
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof OpenAgreementCheckout.Damages) {
      OpenAgreementCheckout.Damages that = (OpenAgreementCheckout.Damages) o;
      // Each field is compared null-safely through the other object's accessors; ArrayList
      // equality goes element by element in order, so the same photos listed in a different order
      // make two reports unequal.
      return (this.hasBeenDamaged == null
          ? that.hasBeenDamaged() == null
          : this.hasBeenDamaged.equals(that.hasBeenDamaged()))
          && (this.description == null
          ? that.description() == null
          : this.description.equals(that.description()))
          && (this.photoFiles == null
          ? that.photoFiles() == null
          : this.photoFiles.equals(that.photoFiles()))
          && (this.photoUris == null
          ? that.photoUris() == null
          : this.photoUris.equals(that.photoUris()))
          && (this.photoChecksums == null
          ? that.photoChecksums() == null
          : this.photoChecksums.equals(that.photoChecksums()))
          && (this.isConfirmed == null
          ? that.isConfirmed() == null
          : this.isConfirmed.equals(that.isConfirmed()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Six rounds of multiply by 1000003 then XOR with the field hash, with int overflow wrapping;
    // a null field adds 0 while an empty ArrayList hashes to 1, so null and empty lists give
    // different hashes, matching equals treating them as different.
    int h = 1;
    h *= 1000003;
    h ^= this.hasBeenDamaged == null ? 0 : this.hasBeenDamaged.hashCode();
    h *= 1000003;
    h ^= this.description == null ? 0 : this.description.hashCode();
    h *= 1000003;
    h ^= this.photoFiles == null ? 0 : this.photoFiles.hashCode();
    h *= 1000003;
    h ^= this.photoUris == null ? 0 : this.photoUris.hashCode();
    h *= 1000003;
    h ^= this.photoChecksums == null ? 0 : this.photoChecksums.hashCode();
    h *= 1000003;
    h ^= this.isConfirmed == null ? 0 : this.isConfirmed.hashCode();
    return h;
  }

  public static final Parcelable.Creator<AutoParcelGson_OpenAgreementCheckout_Damages> CREATOR =
      new Parcelable.Creator<AutoParcelGson_OpenAgreementCheckout_Damages>() {
        @Override
        public AutoParcelGson_OpenAgreementCheckout_Damages createFromParcel(Parcel in) {
          return new AutoParcelGson_OpenAgreementCheckout_Damages(in);
        }

        @Override
        public AutoParcelGson_OpenAgreementCheckout_Damages[] newArray(int size) {
          return new AutoParcelGson_OpenAgreementCheckout_Damages[size];
        }
      };

  private AutoParcelGson_OpenAgreementCheckout_Damages(Parcel in) {
    // Must read the six values in exactly the order writeToParcel writes them: Boolean, String,
    // the files, Uris and checksums lists, then Boolean; any mismatch casts a value to the wrong
    // type.
    this(
        (Boolean) in.readValue(CL),
        (String) in.readValue(CL),
        (ArrayList<File>) in.readValue(CL),
        (ArrayList<Uri>) in.readValue(CL),
        (ArrayList<String>) in.readValue(CL),
        (Boolean) in.readValue(CL));
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue tags each value with its type before writing it, so nulls and the lists survive
    // the round trip; list elements go through writeValue too and must be types Parcel can write.
    dest.writeValue(hasBeenDamaged);
    dest.writeValue(description);
    dest.writeValue(photoFiles);
    dest.writeValue(photoUris);
    dest.writeValue(photoChecksums);
    dest.writeValue(isConfirmed);
  }

  private static final ClassLoader CL = AutoParcelGson_OpenAgreementCheckout_Damages.class.getClassLoader();

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public OpenAgreementCheckout.Damages.Builder toBuilder() {
    return new AutoParcelGson_OpenAgreementCheckout_Damages.Builder(this);
  }

  /**
   * Setters store the argument as given and return this for chaining; calling one again simply
   * replaces the earlier value.
   */
  static final class Builder extends OpenAgreementCheckout.Damages.Builder {
    private Boolean hasBeenDamaged;
    private String description;
    private ArrayList<File> photoFiles;
    private ArrayList<Uri> photoUris;
    private ArrayList<String> photoChecksums;
    private Boolean isConfirmed;
    private final BitSet set$ = new BitSet();

    Builder() {
    }

    /**
     * Copies by reference: the new Builder and the source share the same ArrayList objects, so
     * editing a list through one affects the other.
     */
    Builder(OpenAgreementCheckout.Damages source) {
      hasBeenDamaged(source.hasBeenDamaged());
      description(source.description());
      photoFiles(source.photoFiles());
      photoUris(source.photoUris());
      photoChecksums(source.photoChecksums());
      isConfirmed(source.isConfirmed());
    }

    @Override
    public OpenAgreementCheckout.Damages.Builder hasBeenDamaged(Boolean hasBeenDamaged) {
      this.hasBeenDamaged = hasBeenDamaged;
      return this;
    }

    @Override
    public OpenAgreementCheckout.Damages.Builder description(String description) {
      this.description = description;
      return this;
    }

    @Override
    public OpenAgreementCheckout.Damages.Builder photoFiles(ArrayList<File> photoFiles) {
      this.photoFiles = photoFiles;
      return this;
    }

    @Override
    public OpenAgreementCheckout.Damages.Builder photoUris(ArrayList<Uri> photoUris) {
      this.photoUris = photoUris;
      return this;
    }

    @Override
    public OpenAgreementCheckout.Damages.Builder photoChecksums(ArrayList<String> photoChecksums) {
      this.photoChecksums = photoChecksums;
      return this;
    }

    @Override
    public OpenAgreementCheckout.Damages.Builder isConfirmed(Boolean isConfirmed) {
      this.isConfirmed = isConfirmed;
      return this;
    }

    @Override
    public OpenAgreementCheckout.Damages build() {
      // No property is required, so build succeeds even when no setter was called, giving a report
      // whose fields are all null.
      if (set$.cardinality() < 0) {
        StringBuilder missing = new StringBuilder();
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoParcelGson_OpenAgreementCheckout_Damages(
          this.hasBeenDamaged,
          this.description,
          this.photoFiles,
          this.photoUris,
          this.photoChecksums,
          this.isConfirmed);
    }
  }

}
