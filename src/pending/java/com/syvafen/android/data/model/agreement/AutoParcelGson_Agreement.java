/*
 * An immutable rental agreement that holds a rental id, two app-version strings, the current
 * state, the list of state transitions, and the rental, car, owner, driver, check-in and check-out
 * parts. Gson maps the fields to the JSON keys given in the annotations. Android parceling goes
 * through writeToParcel and the Parcel constructor, which must handle the eleven values in the
 * same order. The nested Builder gathers values through chained setters, and build() refuses to
 * create an instance until every required property has been set. toBuilder() loads an existing
 * instance into a Builder so that a changed copy can be built.
 */
package com.syvafen.android.data.model.agreement;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;
import java.util.List;

final class AutoParcelGson_Agreement extends Agreement {

  /**
   * Android calls createFromParcel to rebuild an instance from a Parcel, which routes to the
   * private Parcel constructor; newArray only allocates an empty array of the requested size.
   */
  public static final Parcelable.Creator<AutoParcelGson_Agreement> CREATOR = new Parcelable.Creator<AutoParcelGson_Agreement>() {
@Override
    public AutoParcelGson_Agreement createFromParcel(Parcel in) {
      return new AutoParcelGson_Agreement(in);
    }

@Override
    public AutoParcelGson_Agreement[] newArray(int size) {
      return new AutoParcelGson_Agreement[size];
    }
  };
  /**
   * Every readValue call gets this class loader, which readValue needs to resolve the classes of
   * nested Parcelable or Serializable values.
   */
  private static final ClassLoader CL = AutoParcelGson_Agreement.class.getClassLoader();

/**
 * rentalId is the only field with no null check and no bit in the builder's set, so it may stay
 * null; equals and hashCode handle that case separately.
 */
@SerializedName("rental_id")
  private final Long rentalId;
@SerializedName("created_version")
  private final String createdWithAppVersion;
@SerializedName("decoded_version")
  private final String decodedWithAppVersion;
@SerializedName("current_state")
  private final AgreementState currentState;
@SerializedName("state_transitions")
  private final List<AgreementStateTransition> stateTransitions;
@SerializedName("rental")
  private final AgreementRental rental;
@SerializedName("car")
  private final AgreementCar car;
@SerializedName("owner")
  private final AgreementUser owner;
@SerializedName("driver")
  private final AgreementUser driver;
@SerializedName("checkin")
  private final AgreementCheckin agreementCheckin;
@SerializedName("checkout")
  private final AgreementCheckout agreementCheckout;

  /**
   * Every argument except rentalId must be non-null. The checks run in parameter order, and the
   * first null one raises a NullPointerException that names it. The list is stored as given.
   */
  private AutoParcelGson_Agreement(
Long rentalId, 
String createdWithAppVersion, 
String decodedWithAppVersion, 
AgreementState currentState, 
List<AgreementStateTransition> stateTransitions, 
AgreementRental rental, 
AgreementCar car, 
AgreementUser owner, 
AgreementUser driver, 
AgreementCheckin agreementCheckin, 
AgreementCheckout agreementCheckout) {
    this.rentalId = rentalId;
    if (createdWithAppVersion == null) {
      throw new NullPointerException("Null createdWithAppVersion");
    }
    this.createdWithAppVersion = createdWithAppVersion;
    if (decodedWithAppVersion == null) {
      throw new NullPointerException("Null decodedWithAppVersion");
    }
    this.decodedWithAppVersion = decodedWithAppVersion;
    if (currentState == null) {
      throw new NullPointerException("Null currentState");
    }
    this.currentState = currentState;
    if (stateTransitions == null) {
      throw new NullPointerException("Null stateTransitions");
    }
    this.stateTransitions = stateTransitions;
    if (rental == null) {
      throw new NullPointerException("Null rental");
    }
    this.rental = rental;
    if (car == null) {
      throw new NullPointerException("Null car");
    }
    this.car = car;
    if (owner == null) {
      throw new NullPointerException("Null owner");
    }
    this.owner = owner;
    if (driver == null) {
      throw new NullPointerException("Null driver");
    }
    this.driver = driver;
    if (agreementCheckin == null) {
      throw new NullPointerException("Null agreementCheckin");
    }
    this.agreementCheckin = agreementCheckin;
    if (agreementCheckout == null) {
      throw new NullPointerException("Null agreementCheckout");
    }
    this.agreementCheckout = agreementCheckout;
  }

  @Override
  public Long getRentalId() {
    return rentalId;
  }

  @Override
  public String getCreatedWithAppVersion() {
    return createdWithAppVersion;
  }

  @Override
  public String getDecodedWithAppVersion() {
    return decodedWithAppVersion;
  }

  @Override
  public AgreementState getCurrentState() {
    return currentState;
  }

  @Override
  public List<AgreementStateTransition> getStateTransitions() {
    return stateTransitions;
  }

  @Override
  public AgreementRental getRental() {
    return rental;
  }

  @Override
  public AgreementCar getCar() {
    return car;
  }

  @Override
  public AgreementUser getOwner() {
    return owner;
  }

  @Override
  public AgreementUser getDriver() {
    return driver;
  }

  @Override
  public AgreementCheckin getAgreementCheckin() {
    return agreementCheckin;
  }

  @Override
  public AgreementCheckout getAgreementCheckout() {
    return agreementCheckout;
  }

  @Override
  public String toString() {
    return "Agreement{"
         + "rentalId=" + rentalId + ", "
         + "createdWithAppVersion=" + createdWithAppVersion + ", "
         + "decodedWithAppVersion=" + decodedWithAppVersion + ", "
         + "currentState=" + currentState + ", "
         + "stateTransitions=" + stateTransitions + ", "
         + "rental=" + rental + ", "
         + "car=" + car + ", "
         + "owner=" + owner + ", "
         + "driver=" + driver + ", "
         + "agreementCheckin=" + agreementCheckin + ", "
         + "agreementCheckout=" + agreementCheckout
        + "}";
  }

  /**
   * Accepts any Agreement, not only this class, and compares through its getters, field by field
   * in declaration order. Only rentalId needs the null-aware comparison, because the constructor
   * rejects nulls for every other field.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Agreement) {
      Agreement that = (Agreement) o;
      return ((this.rentalId == null) ? (that.getRentalId() == null) : this.rentalId.equals(that.getRentalId()))
           && (this.createdWithAppVersion.equals(that.getCreatedWithAppVersion()))
           && (this.decodedWithAppVersion.equals(that.getDecodedWithAppVersion()))
           && (this.currentState.equals(that.getCurrentState()))
           && (this.stateTransitions.equals(that.getStateTransitions()))
           && (this.rental.equals(that.getRental()))
           && (this.car.equals(that.getCar()))
           && (this.owner.equals(that.getOwner()))
           && (this.driver.equals(that.getDriver()))
           && (this.agreementCheckin.equals(that.getAgreementCheckin()))
           && (this.agreementCheckout.equals(that.getAgreementCheckout()));
    }
    return false;
  }

  /**
   * Each step multiplies h by 1000003 and then XORs in one field's hash, in the same field order
   * as equals, and int overflow simply wraps. A null rentalId contributes 0, so the first step
   * gives 1 * 1000003 ^ 0 = 1000003.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (this.rentalId == null) ? 0 : this.rentalId.hashCode();
    h *= 1000003;
    h ^= this.createdWithAppVersion.hashCode();
    h *= 1000003;
    h ^= this.decodedWithAppVersion.hashCode();
    h *= 1000003;
    h ^= this.currentState.hashCode();
    h *= 1000003;
    h ^= this.stateTransitions.hashCode();
    h *= 1000003;
    h ^= this.rental.hashCode();
    h *= 1000003;
    h ^= this.car.hashCode();
    h *= 1000003;
    h ^= this.owner.hashCode();
    h *= 1000003;
    h ^= this.driver.hashCode();
    h *= 1000003;
    h ^= this.agreementCheckin.hashCode();
    h *= 1000003;
    h ^= this.agreementCheckout.hashCode();
    return h;
  }

  /**
   * Reads the values back in exactly the order writeToParcel wrote them, so each cast lines up
   * with the value in its slot. The result then passes through the checking constructor, so a null
   * in a required slot fails there.
   */
  private AutoParcelGson_Agreement(Parcel in) {
    this(
         (Long) in.readValue(CL),
         (String) in.readValue(CL),
         (String) in.readValue(CL),
         (AgreementState) in.readValue(CL),
         (List<AgreementStateTransition>) in.readValue(CL),
         (AgreementRental) in.readValue(CL),
         (AgreementCar) in.readValue(CL),
         (AgreementUser) in.readValue(CL),
         (AgreementUser) in.readValue(CL),
         (AgreementCheckin) in.readValue(CL),
         (AgreementCheckout) in.readValue(CL)
    );
  }

  /**
   * Writes the eleven fields with writeValue in declaration order. Adding, removing or reordering
   * a field needs the same change in the Parcel constructor, or the reads will land in the wrong
   * slots.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(rentalId);
    dest.writeValue(createdWithAppVersion);
    dest.writeValue(decodedWithAppVersion);
    dest.writeValue(currentState);
    dest.writeValue(stateTransitions);
    dest.writeValue(rental);
    dest.writeValue(car);
    dest.writeValue(owner);
    dest.writeValue(driver);
    dest.writeValue(agreementCheckin);
    dest.writeValue(agreementCheckout);
  }

  /**
   * Returning 0 declares that the parceled contents include no file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The new builder is filled through its setters, so all ten required bits are already set and
   * build() succeeds without further calls.
   */
  @Override
  public Agreement.Builder toBuilder() {
    return new AutoParcelGson_Agreement.Builder(this);
  }

  /**
   * A mutable counterpart of the agreement, with one slot per property. It can be started empty or
   * copied from an existing Agreement.
   */
  static final class Builder extends Agreement.Builder {
    private Long rentalId;
    private String createdWithAppVersion;
    private String decodedWithAppVersion;
    private AgreementState currentState;
    private List<AgreementStateTransition> stateTransitions;
    private AgreementRental rental;
    private AgreementCar car;
    private AgreementUser owner;
    private AgreementUser driver;
    private AgreementCheckin agreementCheckin;
    private AgreementCheckout agreementCheckout;
    /**
     * Bit i is set when the i-th required setter runs: createdWithAppVersion sets bit 0 and
     * agreementCheckout sets bit 9. This order must match propertyNames in build().
     */
    private final BitSet setProperties = new BitSet();

    Builder() {
    }

    /**
     * Copies each property from the source through the setters, which also sets all ten required
     * bits.
     */
    Builder(Agreement source) {
      rentalId(source.getRentalId());
      createdWithAppVersion(source.getCreatedWithAppVersion());
      decodedWithAppVersion(source.getDecodedWithAppVersion());
      currentState(source.getCurrentState());
      stateTransitions(source.getStateTransitions());
      rental(source.getRental());
      car(source.getCar());
      owner(source.getOwner());
      driver(source.getDriver());
      agreementCheckin(source.getAgreementCheckin());
      agreementCheckout(source.getAgreementCheckout());
    }

    /**
     * rentalId sets no bit, so leaving it unset does not block build() and the field stays null.
     */
    @Override
    public Agreement.Builder rentalId(Long rentalId) {
      this.rentalId = rentalId;
      return this;
    }

    /**
     * Marks the property as provided even when the value is null. The null check happens later, in
     * the constructor that build() calls.
     */
    @Override
    public Agreement.Builder createdWithAppVersion(String createdWithAppVersion) {
      this.createdWithAppVersion = createdWithAppVersion;
      setProperties.set(0);
      return this;
    }

    @Override
    public Agreement.Builder decodedWithAppVersion(String decodedWithAppVersion) {
      this.decodedWithAppVersion = decodedWithAppVersion;
      setProperties.set(1);
      return this;
    }

    @Override
    public Agreement.Builder currentState(AgreementState currentState) {
      this.currentState = currentState;
      setProperties.set(2);
      return this;
    }

    @Override
    public Agreement.Builder stateTransitions(List<AgreementStateTransition> stateTransitions) {
      this.stateTransitions = stateTransitions;
      setProperties.set(3);
      return this;
    }

    @Override
    public Agreement.Builder rental(AgreementRental rental) {
      this.rental = rental;
      setProperties.set(4);
      return this;
    }

    @Override
    public Agreement.Builder car(AgreementCar car) {
      this.car = car;
      setProperties.set(5);
      return this;
    }

    @Override
    public Agreement.Builder owner(AgreementUser owner) {
      this.owner = owner;
      setProperties.set(6);
      return this;
    }

    @Override
    public Agreement.Builder driver(AgreementUser driver) {
      this.driver = driver;
      setProperties.set(7);
      return this;
    }

    @Override
    public Agreement.Builder agreementCheckin(AgreementCheckin agreementCheckin) {
      this.agreementCheckin = agreementCheckin;
      setProperties.set(8);
      return this;
    }

    @Override
    public Agreement.Builder agreementCheckout(AgreementCheckout agreementCheckout) {
      this.agreementCheckout = agreementCheckout;
      setProperties.set(9);
      return this;
    }

    @Override
    public Agreement build() {
      // Fewer than ten set bits means at least one required setter never ran, and the loop appends
      // each missing name after a space. For example, if every setter except car ran, the message
      // is "Missing required properties: car".
      if (setProperties.cardinality() < 10) {
        String[] propertyNames = {"createdWithAppVersion", "decodedWithAppVersion", "currentState", "stateTransitions", "rental", "car", "owner", "driver", "agreementCheckin", "agreementCheckout"};
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 10; i++) {
          if (!setProperties.get(i)) {
            builder.append(' ').append(propertyNames[i]);
          }
        }
        throw new IllegalStateException("Missing required properties:" + builder);
      }
      // Hands the values to the checking constructor, so a required property that was explicitly
      // set to null still fails here with a NullPointerException.
      return new AutoParcelGson_Agreement(
          rentalId,
          createdWithAppVersion,
          decodedWithAppVersion,
          currentState,
          stateTransitions,
          rental,
          car,
          owner,
          driver,
          agreementCheckin,
          agreementCheckout);
    }
  }

}
