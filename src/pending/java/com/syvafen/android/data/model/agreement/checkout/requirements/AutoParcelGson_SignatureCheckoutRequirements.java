/*
 * Holds an immutable reference to a signature picture as a java.io.File that may be null. Gson
 * maps it to the JSON key "signature_file", a Parcel carries it as one value, and the nested
 * Builder builds or copies it. Unlike the other requirement types here, nothing is required: no
 * null check is made, and the builder accepts a missing file.
 */
package com.syvafen.android.data.model.agreement.checkout.requirements;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.annotation.Local;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.BitSet;

final class AutoParcelGson_SignatureCheckoutRequirements extends SignatureCheckoutRequirements {
  public static final Parcelable.Creator<AutoParcelGson_SignatureCheckoutRequirements> CREATOR = new Parcelable.Creator<AutoParcelGson_SignatureCheckoutRequirements>() {
    @Override
    public AutoParcelGson_SignatureCheckoutRequirements createFromParcel(Parcel in) {
      return new AutoParcelGson_SignatureCheckoutRequirements(in);
    }

    @Override
    public AutoParcelGson_SignatureCheckoutRequirements[] newArray(int size) {
      return new AutoParcelGson_SignatureCheckoutRequirements[size];
    }
  };

  private static final ClassLoader CL = AutoParcelGson_SignatureCheckoutRequirements.class.getClassLoader();

  @SerializedName("signature_file")
  private final File signaturePictureFile;

  private AutoParcelGson_SignatureCheckoutRequirements(
      File signaturePictureFile) {
    this.signaturePictureFile = signaturePictureFile;
  }

  @Override
  @Local("signature_file")
  public File getSignaturePictureFile() {
    return signaturePictureFile;
  }

  @Override
  public String toString() {
    return "SignatureCheckoutRequirements{"
        + "signaturePictureFile=" + signaturePictureFile
    + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SignatureCheckoutRequirements) {
      SignatureCheckoutRequirements that = (SignatureCheckoutRequirements) o;
      // Null-aware comparison: two instances without a file are equal, and otherwise File.equals
      // decides, which compares abstract paths rather than file contents.
      return ((this.signaturePictureFile == null) ? (that.getSignaturePictureFile() == null) : this.signaturePictureFile.equals(that.getSignaturePictureFile()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // A null file hashes as 0, so an instance without a file hashes to 1000003.
    h ^= (signaturePictureFile == null) ? 0 : signaturePictureFile.hashCode();
    return h;
  }

  /**
   * Casts the single value back to File; Parcel.writeValue stores a File through its Serializable
   * handling, and a null written there reads back as null.
   */
  private AutoParcelGson_SignatureCheckoutRequirements(Parcel in) {
    this(
      (File) in.readValue(CL));
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(signaturePictureFile);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public SignatureCheckoutRequirements.Builder toBuilder() {
    return new AutoParcelGson_SignatureCheckoutRequirements.Builder(this);
  }

  static final class Builder extends SignatureCheckoutRequirements.Builder {
    private final BitSet set$ = new BitSet();

    private File signaturePictureFile;

    Builder() {
    }

    Builder(SignatureCheckoutRequirements source) {
      signaturePictureFile(source.getSignaturePictureFile());
    }

    /**
     * Unlike the other builders here, this setter sets no bit and build demands none, so a builder
     * that never calls it builds an instance whose file is null.
     */
    @Override
    public SignatureCheckoutRequirements.Builder signaturePictureFile(File signaturePictureFile) {
      this.signaturePictureFile = signaturePictureFile;
      return this;
    }

    @Override
    public SignatureCheckoutRequirements build() {
      if (set$.cardinality() < 0) {
        StringBuilder missing = new StringBuilder();
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoParcelGson_SignatureCheckoutRequirements(
          this.signaturePictureFile);
    }
  }

}
