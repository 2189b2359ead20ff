/*
 * Holds the exterior inspection part of a checkout as three photo lists: files, Uris and
 * checksums. Gson reads it under photo_files, photo_uris and photo_checksums, and it can pass as a
 * Parcelable. All three may be null, and equals, hashCode and toString handle null for each field.
 * Instances come from the private constructor through Builder.build or through CREATOR and the
 * Parcel constructor, and toBuilder returns a Builder preloaded with these values for building a
 * changed copy.
 */
package com.syvafen.android.data.model.open.agreement;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.BitSet;

final class AutoParcelGson_OpenAgreementCheckout_ExteriorInspection extends OpenAgreementCheckout.ExteriorInspection {

  @SerializedName("photo_files")
  private final ArrayList<File> photoFiles;
  @SerializedName("photo_uris")
  private final ArrayList<Uri> photoUris;
  @SerializedName("photo_checksums")
  private final ArrayList<String> photoChecksums;

  private AutoParcelGson_OpenAgreementCheckout_ExteriorInspection(
      ArrayList<File> photoFiles,
      ArrayList<Uri> photoUris,
      ArrayList<String> photoChecksums) {
    // The lists are kept as the very objects passed in, not copies, so a caller mutating them
    // afterwards changes what this instance reports.
    this.photoFiles = photoFiles;
    this.photoUris = photoUris;
    this.photoChecksums = photoChecksums;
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
  public String toString() {
    return "ExteriorInspection{"
        + "photoFiles=" + photoFiles
        + ", photoUris=" + photoUris
        + ", photoChecksums=" + photoChecksums
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof OpenAgreementCheckout.ExteriorInspection) {
      OpenAgreementCheckout.ExteriorInspection that = (OpenAgreementCheckout.ExteriorInspection) o;
      // Lists compare element by element in order through the other object's accessors, so two
      // inspections with the same photos in a different order are unequal.
      return (this.photoFiles == null
          ? that.photoFiles() == null
          : this.photoFiles.equals(that.photoFiles()))
          && (this.photoUris == null
          ? that.photoUris() == null
          : this.photoUris.equals(that.photoUris()))
          && (this.photoChecksums == null
          ? that.photoChecksums() == null
          : this.photoChecksums.equals(that.photoChecksums()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Three multiply-then-XOR rounds with wrapping int overflow; null adds 0 while an empty
    // ArrayList hashes to 1, so null and empty lists give different hashes, in line with equals
    // treating them as different.
    int h = 1;
    h *= 1000003;
    h ^= this.photoFiles == null ? 0 : this.photoFiles.hashCode();
    h *= 1000003;
    h ^= this.photoUris == null ? 0 : this.photoUris.hashCode();
    h *= 1000003;
    h ^= this.photoChecksums == null ? 0 : this.photoChecksums.hashCode();
    return h;
  }

  public static final Parcelable.Creator<AutoParcelGson_OpenAgreementCheckout_ExteriorInspection> CREATOR =
      new Parcelable.Creator<AutoParcelGson_OpenAgreementCheckout_ExteriorInspection>() {
        @Override
        public AutoParcelGson_OpenAgreementCheckout_ExteriorInspection createFromParcel(Parcel in) {
          return new AutoParcelGson_OpenAgreementCheckout_ExteriorInspection(in);
        }

        @Override
        public AutoParcelGson_OpenAgreementCheckout_ExteriorInspection[] newArray(int size) {
          return new AutoParcelGson_OpenAgreementCheckout_ExteriorInspection[size];
        }
      };

  private AutoParcelGson_OpenAgreementCheckout_ExteriorInspection(Parcel in) {
    // Order must match writeToParcel, files then Uris then checksums; a mismatch would put one
    // list's elements under another list's type.
    this(
        (ArrayList<File>) in.readValue(CL),
        (ArrayList<Uri>) in.readValue(CL),
        (ArrayList<String>) in.readValue(CL));
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue tags each list and its elements with their types, so a null list comes back as
    // null and each element must be a type Parcel can write.
    dest.writeValue(photoFiles);
    dest.writeValue(photoUris);
    dest.writeValue(photoChecksums);
  }

  private static final ClassLoader CL = AutoParcelGson_OpenAgreementCheckout_ExteriorInspection.class.getClassLoader();

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public OpenAgreementCheckout.ExteriorInspection.Builder toBuilder() {
    return new AutoParcelGson_OpenAgreementCheckout_ExteriorInspection.Builder(this);
  }

  static final class Builder extends OpenAgreementCheckout.ExteriorInspection.Builder {
    private ArrayList<File> photoFiles;
    private ArrayList<Uri> photoUris;
    private ArrayList<String> photoChecksums;
    private final BitSet set$ = new BitSet();

    Builder() {
    }

    /**
     * Shares the source's list objects rather than copying them, so edits through either side show
     * in both.
     */
    Builder(OpenAgreementCheckout.ExteriorInspection source) {
      photoFiles(source.photoFiles());
      photoUris(source.photoUris());
      photoChecksums(source.photoChecksums());
    }

    @Override
    public OpenAgreementCheckout.ExteriorInspection.Builder photoFiles(ArrayList<File> photoFiles) {
      this.photoFiles = photoFiles;
      return this;
    }

    @Override
    public OpenAgreementCheckout.ExteriorInspection.Builder photoUris(ArrayList<Uri> photoUris) {
      this.photoUris = photoUris;
      return this;
    }

    @Override
    public OpenAgreementCheckout.ExteriorInspection.Builder photoChecksums(ArrayList<String> photoChecksums) {
      this.photoChecksums = photoChecksums;
      return this;
    }

    @Override
    public OpenAgreementCheckout.ExteriorInspection build() {
      // No property is required and the constructor checks nothing, so this always builds, even
      // from a Builder with no setter called, giving all-null lists.
      if (set$.cardinality() < 0) {
        StringBuilder missing = new StringBuilder();
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoParcelGson_OpenAgreementCheckout_ExteriorInspection(
          this.photoFiles,
          this.photoUris,
          this.photoChecksums);
    }
  }

}
