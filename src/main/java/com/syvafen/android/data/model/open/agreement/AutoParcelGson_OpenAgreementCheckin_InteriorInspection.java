/*
 * Holds an immutable interior-inspection record: a dirty flag, a free-text description, three
 * photo lists (files, URIs and checksum strings) and a confirmation flag. Gson maps the fields by
 * their JSON keys, and a Parcel round trip writes and reads them in one fixed order. The nested
 * Builder collects values through chained setters and hands them to the private constructor in
 * build. toBuilder seeds a builder from an existing instance, so a copy with some values changed
 * can be made. No field is checked for null, so any of them may be null, and equals and hashCode
 * treat null as a value of its own.
 */
package com.syvafen.android.data.model.open.agreement;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.BitSet;

final class AutoParcelGson_OpenAgreementCheckin_InteriorInspection extends OpenAgreementCheckin.InteriorInspection {

  public static final Parcelable.Creator<AutoParcelGson_OpenAgreementCheckin_InteriorInspection> CREATOR = new Parcelable.Creator<AutoParcelGson_OpenAgreementCheckin_InteriorInspection>() {
    @Override
    public AutoParcelGson_OpenAgreementCheckin_InteriorInspection createFromParcel(Parcel in) {
      return new AutoParcelGson_OpenAgreementCheckin_InteriorInspection(in);
    }

    @Override
    public AutoParcelGson_OpenAgreementCheckin_InteriorInspection[] newArray(int size) {
      return new AutoParcelGson_OpenAgreementCheckin_InteriorInspection[size];
    }
  };

  /**
   * Class loader given to Parcel.readValue so that the stored values, including list elements, can
   * be resolved to their classes when reading.
   */
  private static final ClassLoader CL = AutoParcelGson_OpenAgreementCheckin_InteriorInspection.class.getClassLoader();

  @SerializedName("is_dirty")
  private final Boolean isDirty;

  @SerializedName("description")
  private final String description;

  /**
   * The constructor stores the lists exactly as given and the accessors return them as stored, so
   * a caller who later changes a list also changes what this object reports and its hash code.
   */
  @SerializedName("photo_files")
  private final ArrayList<File> photoFiles;

  @SerializedName("photo_uris")
  private final ArrayList<Uri> photoUris;

  @SerializedName("photo_checksums")
  private final ArrayList<String> photoChecksums;

  @SerializedName("is_confirmed")
  private final Boolean isConfirmed;

  private AutoParcelGson_OpenAgreementCheckin_InteriorInspection(
      Boolean isDirty,
      String description,
      ArrayList<File> photoFiles,
      ArrayList<Uri> photoUris,
      ArrayList<String> photoChecksums,
      Boolean isConfirmed) {
    this.isDirty = isDirty;
    this.description = description;
    this.photoFiles = photoFiles;
    this.photoUris = photoUris;
    this.photoChecksums = photoChecksums;
    this.isConfirmed = isConfirmed;
  }

  @Override
  public Boolean isDirty() {
    return isDirty;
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
    return "InteriorInspection{"
        + "isDirty=" + isDirty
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
    // Compares against any InteriorInspection through its accessors, field by field with null-safe
    // checks, so two instances are equal only when all six values match (or are both null).
    if (o instanceof OpenAgreementCheckin.InteriorInspection) {
      OpenAgreementCheckin.InteriorInspection that = (OpenAgreementCheckin.InteriorInspection) o;
      return (this.isDirty == null ? that.isDirty() == null : this.isDirty.equals(that.isDirty()))
           && (this.description == null ? that.description() == null : this.description.equals(that.description()))
           && (this.photoFiles == null ? that.photoFiles() == null : this.photoFiles.equals(that.photoFiles()))
           && (this.photoUris == null ? that.photoUris() == null : this.photoUris.equals(that.photoUris()))
           && (this.photoChecksums == null ? that.photoChecksums() == null : this.photoChecksums.equals(that.photoChecksums()))
           && (this.isConfirmed == null ? that.isConfirmed() == null : this.isConfirmed.equals(that.isConfirmed()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    // Folds the six fields in declaration order: multiply by 1000003, then XOR in the field's hash
    // (0 for null). The order matters, because swapping two non-equal fields usually changes the
    // result.
    h *= 1000003;
    h = h ^ (isDirty == null ? 0 : isDirty.hashCode());
    h *= 1000003;
    h = h ^ (description == null ? 0 : description.hashCode());
    h *= 1000003;
    h = h ^ (photoFiles == null ? 0 : photoFiles.hashCode());
    h *= 1000003;
    h = h ^ (photoUris == null ? 0 : photoUris.hashCode());
    h *= 1000003;
    h = h ^ (photoChecksums == null ? 0 : photoChecksums.hashCode());
    h *= 1000003;
    h = h ^ (isConfirmed == null ? 0 : isConfirmed.hashCode());
    return h;
  }

  /**
   * Reads the six values in the order writeToParcel writes them (flag, description, files, URIs,
   * checksums, flag). The two Boolean reads come first and last, so a reordering that swaps only
   * middle values would surface as a ClassCastException on the list casts.
   */
  private AutoParcelGson_OpenAgreementCheckin_InteriorInspection(Parcel in) {
    this(
        (Boolean) in.readValue(CL),
        (String) in.readValue(CL),
        (ArrayList<File>) in.readValue(CL),
        (ArrayList<Uri>) in.readValue(CL),
        (ArrayList<String>) in.readValue(CL),
        (Boolean) in.readValue(CL)
    );
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(isDirty);
    dest.writeValue(description);
    dest.writeValue(photoFiles);
    dest.writeValue(photoUris);
    dest.writeValue(photoChecksums);
    dest.writeValue(isConfirmed);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The returned builder starts with all six current values. Setting new values on it leaves this
   * instance unchanged, although the list objects are shared until they are replaced.
   */
  @Override
  public OpenAgreementCheckin.InteriorInspection.Builder toBuilder() {
    return new AutoParcelGson_OpenAgreementCheckin_InteriorInspection.Builder(this);
  }

  /**
   * Mutable collector for the six values; each setter stores its argument and returns this builder
   * so that calls can be chained. A builder made with the no-argument constructor starts with
   * every value null, and build passes whatever it holds, nulls included.
   */
  static final class Builder extends OpenAgreementCheckin.InteriorInspection.Builder {
    private Boolean isDirty;
    private String description;
    private ArrayList<File> photoFiles;
    private ArrayList<Uri> photoUris;
    private ArrayList<String> photoChecksums;
    private Boolean isConfirmed;
    private final BitSet set$ = new java.util.BitSet();

    Builder() {
    }

    /**
     * Copies by calling the public setters, so the new builder holds the same six references as
     * source.
     */
    Builder(OpenAgreementCheckin.InteriorInspection source) {
      isDirty(source.isDirty());
      description(source.description());
      photoFiles(source.photoFiles());
      photoUris(source.photoUris());
      photoChecksums(source.photoChecksums());
      isConfirmed(source.isConfirmed());
    }

    @Override
    public OpenAgreementCheckin.InteriorInspection.Builder isDirty(Boolean isDirty) {
      this.isDirty = isDirty;
      return this;
    }

    @Override
    public OpenAgreementCheckin.InteriorInspection.Builder description(String description) {
      this.description = description;
      return this;
    }

    @Override
    public OpenAgreementCheckin.InteriorInspection.Builder photoFiles(ArrayList<File> photoFiles) {
      this.photoFiles = photoFiles;
      return this;
    }

    @Override
    public OpenAgreementCheckin.InteriorInspection.Builder photoUris(ArrayList<Uri> photoUris) {
      this.photoUris = photoUris;
      return this;
    }

    @Override
    public OpenAgreementCheckin.InteriorInspection.Builder photoChecksums(ArrayList<String> photoChecksums) {
      this.photoChecksums = photoChecksums;
      return this;
    }

    @Override
    public OpenAgreementCheckin.InteriorInspection.Builder isConfirmed(Boolean isConfirmed) {
      this.isConfirmed = isConfirmed;
      return this;
    }

    /**
     * Each call creates a new instance from the builder's current values. The builder keeps its
     * state, so it can be changed and built again.
     */
    @Override
    public OpenAgreementCheckin.InteriorInspection build() {
      if (set$.cardinality() < 0) {
        StringBuilder missing = new StringBuilder();
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoParcelGson_OpenAgreementCheckin_InteriorInspection(
          isDirty,
          description,
          photoFiles,
          photoUris,
          photoChecksums,
          isConfirmed);
    }
  }

}
