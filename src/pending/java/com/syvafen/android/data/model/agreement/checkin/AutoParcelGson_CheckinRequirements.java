/*
 * Holds seven check-in requirement parts as an immutable value, created through the nested
 * Builder, from a Parcel, or by Gson using the SerializedName keys. Five parts are mandatory and
 * the private constructor rejects null for them, while the credit card and additional driver parts
 * may be null. equals, hashCode and toString cover all seven parts. Parcel writing and reading
 * depend on one fixed field order, so writeToParcel and the Parcel constructor must change
 * together. The Builder records which mandatory setters were called in a BitSet, and build() names
 * every one that is missing.
 */
package com.syvafen.android.data.model.agreement.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.agreement.checkin.requirements.AdditionalDriverCheckinRequirement;
import com.syvafen.android.data.model.agreement.checkin.requirements.CreditCardCheckinRequirement;
import com.syvafen.android.data.model.agreement.checkin.requirements.GasCheckinRequirements;
import com.syvafen.android.data.model.agreement.checkin.requirements.LicenseCheckinRequirement;
import com.syvafen.android.data.model.agreement.checkin.requirements.MileageCheckinRequirement;
import com.syvafen.android.data.model.agreement.checkin.requirements.SignatureCheckinRequirements;
import com.syvafen.android.data.model.agreement.checkin.requirements.WalkaroundInspectionCheckinRequirement;
import com.google.gson.annotations.SerializedName;

import java.util.BitSet;
import java.util.List;

final class AutoParcelGson_CheckinRequirements extends CheckinRequirements {
  /**
   * Android looks up this field by name to recreate instances. createFromParcel hands the Parcel
   * to the private Parcel constructor, which reads fields in the order writeToParcel wrote them.
   */
  public static final Parcelable.Creator<AutoParcelGson_CheckinRequirements> CREATOR = new Parcelable.Creator<AutoParcelGson_CheckinRequirements>() {
    @Override
    public AutoParcelGson_CheckinRequirements createFromParcel(Parcel source) {
      return new AutoParcelGson_CheckinRequirements(source);
    }

    @Override
    public AutoParcelGson_CheckinRequirements[] newArray(int size) {
      return new AutoParcelGson_CheckinRequirements[size];
    }
  };
  /**
   * Passed to every readValue call so that values whose classes belong to the app can be resolved
   * when the Parcel is read back.
   */
  private static final ClassLoader CL = AutoParcelGson_CheckinRequirements.class.getClassLoader();

  /**
   * The JSON keys here map to the fields below. Of these, only credit_card and additional_drivers
   * may be null under the constructor's checks.
   */
  @SerializedName("credit_card")
  private final CreditCardCheckinRequirement creditCardCheckinRequirement;
  @SerializedName("license")
  private final LicenseCheckinRequirement licenseCheckinRequirement;
  @SerializedName("walkaround_inspection")
  private final WalkaroundInspectionCheckinRequirement walkaroundInspectionCheckinRequirement;
  @SerializedName("gas")
  private final GasCheckinRequirements gasCheckinRequirements;
  @SerializedName("mileage")
  private final MileageCheckinRequirement mileageCheckinRequirement;
  @SerializedName("additional_drivers")
  private final List<AdditionalDriverCheckinRequirement> additionalDriverCheckinRequirements;
  @SerializedName("signature")
  private final SignatureCheckinRequirements signatureCheckinRequirements;

  /**
   * Checks the mandatory arguments in declaration order and throws on the first null. For example,
   * if both license and gas are null, the message names only licenseCheckinRequirement. Both the
   * Builder and the Parcel path end here, so these checks apply to each of them.
   */
  private AutoParcelGson_CheckinRequirements(
      CreditCardCheckinRequirement creditCardCheckinRequirement,
      LicenseCheckinRequirement licenseCheckinRequirement,
      WalkaroundInspectionCheckinRequirement walkaroundInspectionCheckinRequirement,
      GasCheckinRequirements gasCheckinRequirements,
      MileageCheckinRequirement mileageCheckinRequirement,
      List<AdditionalDriverCheckinRequirement> additionalDriverCheckinRequirements,
      SignatureCheckinRequirements signatureCheckinRequirements) {
    this.creditCardCheckinRequirement = creditCardCheckinRequirement;
    if (licenseCheckinRequirement == null) {
      throw new NullPointerException("Null licenseCheckinRequirement");
    }
    this.licenseCheckinRequirement = licenseCheckinRequirement;
    if (walkaroundInspectionCheckinRequirement == null) {
      throw new NullPointerException("Null walkaroundInspectionCheckinRequirement");
    }
    this.walkaroundInspectionCheckinRequirement = walkaroundInspectionCheckinRequirement;
    if (gasCheckinRequirements == null) {
      throw new NullPointerException("Null gasCheckinRequirements");
    }
    this.gasCheckinRequirements = gasCheckinRequirements;
    if (mileageCheckinRequirement == null) {
      throw new NullPointerException("Null mileageCheckinRequirement");
    }
    this.mileageCheckinRequirement = mileageCheckinRequirement;
    this.additionalDriverCheckinRequirements = additionalDriverCheckinRequirements;
    if (signatureCheckinRequirements == null) {
      throw new NullPointerException("Null signatureCheckinRequirements");
    }
    this.signatureCheckinRequirements = signatureCheckinRequirements;
  }

  @Override
  public CreditCardCheckinRequirement getCreditCardCheckinRequirement() {
    return creditCardCheckinRequirement;
  }

  @Override
  public LicenseCheckinRequirement getLicenseCheckinRequirement() {
    return licenseCheckinRequirement;
  }

  @Override
  public WalkaroundInspectionCheckinRequirement getWalkaroundInspectionCheckinRequirement() {
    return walkaroundInspectionCheckinRequirement;
  }

  @Override
  public GasCheckinRequirements getGasCheckinRequirements() {
    return gasCheckinRequirements;
  }

  @Override
  public MileageCheckinRequirement getMileageCheckinRequirement() {
    return mileageCheckinRequirement;
  }

  @Override
  public List<AdditionalDriverCheckinRequirement> getAdditionalDriverCheckinRequirements() {
    return additionalDriverCheckinRequirements;
  }

  @Override
  public SignatureCheckinRequirements getSignatureCheckinRequirements() {
    return signatureCheckinRequirements;
  }

  /**
   * Prints the abstract type name rather than this class name, followed by every field in
   * declaration order. Null fields appear as "null".
   */
  @Override
  public String toString() {
    return "CheckinRequirements{"
        + "creditCardCheckinRequirement=" + creditCardCheckinRequirement
        + ", licenseCheckinRequirement=" + licenseCheckinRequirement
        + ", walkaroundInspectionCheckinRequirement=" + walkaroundInspectionCheckinRequirement
        + ", gasCheckinRequirements=" + gasCheckinRequirements
        + ", mileageCheckinRequirement=" + mileageCheckinRequirement
        + ", additionalDriverCheckinRequirements=" + additionalDriverCheckinRequirements
        + ", signatureCheckinRequirements=" + signatureCheckinRequirements
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Tests against the abstract type, so any other CheckinRequirements whose getters return equal
    // values compares equal. Its values are read through getters, not fields. Nullable fields use
    // a null-aware comparison. Mandatory fields call equals directly, because the constructor
    // guarantees they are non-null.
    if (o instanceof CheckinRequirements) {
      CheckinRequirements that = (CheckinRequirements) o;
      return ((this.creditCardCheckinRequirement == null) ? (that.getCreditCardCheckinRequirement() == null) : this.creditCardCheckinRequirement.equals(that.getCreditCardCheckinRequirement()))
          && (this.licenseCheckinRequirement.equals(that.getLicenseCheckinRequirement()))
          && (this.walkaroundInspectionCheckinRequirement.equals(that.getWalkaroundInspectionCheckinRequirement()))
          && (this.gasCheckinRequirements.equals(that.getGasCheckinRequirements()))
          && (this.mileageCheckinRequirement.equals(that.getMileageCheckinRequirement()))
          && ((this.additionalDriverCheckinRequirements == null) ? (that.getAdditionalDriverCheckinRequirements() == null) : this.additionalDriverCheckinRequirements.equals(that.getAdditionalDriverCheckinRequirements()))
          && (this.signatureCheckinRequirements.equals(that.getSignatureCheckinRequirements()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 and then XORs in each field's hash, in declaration order, with a null
    // field contributing 0. After the first field, h is 1000003 when that hash is 0. Later
    // multiplications overflow int and wrap silently, which is harmless for hashing. Equal objects
    // yield equal hashes because the same fields feed equals.
    int h = 1;
    h *= 1000003;
    h ^= (creditCardCheckinRequirement == null) ? 0 : creditCardCheckinRequirement.hashCode();
    h *= 1000003;
    h ^= licenseCheckinRequirement.hashCode();
    h *= 1000003;
    h ^= walkaroundInspectionCheckinRequirement.hashCode();
    h *= 1000003;
    h ^= gasCheckinRequirements.hashCode();
    h *= 1000003;
    h ^= mileageCheckinRequirement.hashCode();
    h *= 1000003;
    h ^= (additionalDriverCheckinRequirements == null) ? 0 : additionalDriverCheckinRequirements.hashCode();
    h *= 1000003;
    h ^= signatureCheckinRequirements.hashCode();
    return h;
  }

  /**
   * Reads the seven values in exactly the order writeToParcel writes them. A mismatch would cast a
   * value to the wrong type and throw ClassCastException. The List cast is unchecked, so its
   * element types are not verified here. A null mandatory value read back makes the delegated
   * constructor throw NullPointerException.
   */
  private AutoParcelGson_CheckinRequirements(Parcel in) {
    this(
      (CreditCardCheckinRequirement) in.readValue(CL),
      (LicenseCheckinRequirement) in.readValue(CL),
      (WalkaroundInspectionCheckinRequirement) in.readValue(CL),
      (GasCheckinRequirements) in.readValue(CL),
      (MileageCheckinRequirement) in.readValue(CL),
      (List<AdditionalDriverCheckinRequirement>) in.readValue(CL),
      (SignatureCheckinRequirements) in.readValue(CL)
    );
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue records a type tag before each value and accepts null, which the two nullable
    // fields need. A value of a type Parcel cannot marshal makes it throw at runtime.
    dest.writeValue(getCreditCardCheckinRequirement());
    dest.writeValue(getLicenseCheckinRequirement());
    dest.writeValue(getWalkaroundInspectionCheckinRequirement());
    dest.writeValue(getGasCheckinRequirements());
    dest.writeValue(getMileageCheckinRequirement());
    dest.writeValue(getAdditionalDriverCheckinRequirements());
    dest.writeValue(getSignatureCheckinRequirements());
  }

  @Override
  public int describeContents() {
    // Returns 0 because no field is reported as carrying a file descriptor.
    return 0;
  }

  @Override
  public CheckinRequirements.Builder toBuilder() {
    // Copies all seven current values into a new Builder. Because it goes through the setters,
    // every mandatory bit is already set and build() succeeds without further calls.
    return new Builder(this);
  }

  static final class Builder extends CheckinRequirements.Builder {
    private CreditCardCheckinRequirement creditCardCheckinRequirement;
    private LicenseCheckinRequirement licenseCheckinRequirement;
    private WalkaroundInspectionCheckinRequirement walkaroundInspectionCheckinRequirement;
    private GasCheckinRequirements gasCheckinRequirements;
    private MileageCheckinRequirement mileageCheckinRequirement;
    private List<AdditionalDriverCheckinRequirement> additionalDriverCheckinRequirements;
    private SignatureCheckinRequirements signatureCheckinRequirements;
    /**
     * Bits 0 to 4 mark the license, walkaround inspection, gas, mileage and signature setters, in
     * that order. The two nullable fields have no bit. A bit records that a setter was called, not
     * that the value it received was non-null.
     */
    private final BitSet set$ = new BitSet();

    Builder() {
    }

    /**
     * Uses the setters rather than plain assignments so that the mandatory bits are set.
     */
    Builder(CheckinRequirements source) {
      creditCardCheckinRequirement(source.getCreditCardCheckinRequirement());
      licenseCheckinRequirement(source.getLicenseCheckinRequirement());
      walkaroundInspectionCheckinRequirement(source.getWalkaroundInspectionCheckinRequirement());
      gasCheckinRequirements(source.getGasCheckinRequirements());
      mileageCheckinRequirement(source.getMileageCheckinRequirement());
      additionalDriverCheckinRequirements(source.getAdditionalDriverCheckinRequirements());
      signatureCheckinRequirements(source.getSignatureCheckinRequirements());
    }

    @Override
    public CheckinRequirements.Builder creditCardCheckinRequirement(CreditCardCheckinRequirement creditCardCheckinRequirement) {
      this.creditCardCheckinRequirement = creditCardCheckinRequirement;
      return this;
    }

    @Override
    public CheckinRequirements.Builder licenseCheckinRequirement(LicenseCheckinRequirement licenseCheckinRequirement) {
      this.licenseCheckinRequirement = licenseCheckinRequirement;
      // The bit is set even for a null argument. In that case build() passes the count check, and
      // the constructor then throws NullPointerException instead of IllegalStateException.
      set$.set(0);
      return this;
    }

    @Override
    public CheckinRequirements.Builder walkaroundInspectionCheckinRequirement(WalkaroundInspectionCheckinRequirement walkaroundInspectionCheckinRequirement) {
      this.walkaroundInspectionCheckinRequirement = walkaroundInspectionCheckinRequirement;
      set$.set(1);
      return this;
    }

    @Override
    public CheckinRequirements.Builder gasCheckinRequirements(GasCheckinRequirements gasCheckinRequirements) {
      this.gasCheckinRequirements = gasCheckinRequirements;
      set$.set(2);
      return this;
    }

    @Override
    public CheckinRequirements.Builder mileageCheckinRequirement(MileageCheckinRequirement mileageCheckinRequirement) {
      this.mileageCheckinRequirement = mileageCheckinRequirement;
      set$.set(3);
      return this;
    }

    @Override
    public CheckinRequirements.Builder additionalDriverCheckinRequirements(List<AdditionalDriverCheckinRequirement> additionalDriverCheckinRequirements) {
      this.additionalDriverCheckinRequirements = additionalDriverCheckinRequirements;
      return this;
    }

    @Override
    public CheckinRequirements.Builder signatureCheckinRequirements(SignatureCheckinRequirements signatureCheckinRequirements) {
      this.signatureCheckinRequirements = signatureCheckinRequirements;
      set$.set(4);
      return this;
    }

    @Override
    public CheckinRequirements build() {
      // A count below 5 means at least one mandatory setter was never called. Example: with only
      // license and gas set, bits 0 and 2 are on, the count is 2, and the message reads "Missing
      // required properties: walkaroundInspectionCheckinRequirement mileageCheckinRequirement
      // signatureCheckinRequirements".
      if (set$.cardinality() < 5) {
        // Each name's index must match the bit index its setter uses, or the error will name the
        // wrong property.
        String[] propertyNames = {"licenseCheckinRequirement", "walkaroundInspectionCheckinRequirement", "gasCheckinRequirements", "mileageCheckinRequirement", "signatureCheckinRequirements"};
        StringBuilder missing = new StringBuilder();
        for (int i = 0; i < 5; i++) {
          if (!set$.get(i)) {
            missing.append(' ').append(propertyNames[i]);
          }
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Passes the builder's current values as they are. The builder keeps them afterward, so it
      // can be changed and built again to produce further instances.
      return new AutoParcelGson_CheckinRequirements(
          this.creditCardCheckinRequirement,
          this.licenseCheckinRequirement,
          this.walkaroundInspectionCheckinRequirement,
          this.gasCheckinRequirements,
          this.mileageCheckinRequirement,
          this.additionalDriverCheckinRequirements,
          this.signatureCheckinRequirements);
    }
  }
}
