/*
 * Holds one car listing, which Gson reads from JSON through the @SerializedName keys and which is
 * exposed through an overriding accessor on Car for each value. Twenty-eight values arrive through
 * the constructor. The Bluetooth and manual-fuel flags are set only by Gson or by the Parcel
 * constructor, so a car built through the constructor has both as null. equals and hashCode work
 * over the twenty-eight constructor values, field by field. writeToParcel and CREATOR move all
 * thirty values through an Android Parcel in one fixed order, which the reading constructor must
 * follow exactly.
 */
package com.syvafen.android.data.model.car;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.data.model.User;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

final class AutoParcelGson_Car extends Car {

    /**
     * Passed to every Parcel.readValue call so that nested values of app types, such as the stats,
     * owner and photos, are loaded with this class's own class loader.
     */
    private static final ClassLoader CL = AutoParcelGson_Car.class.getClassLoader();

    @SerializedName("id")
    private final long getId;
    @SerializedName("address")
    private final String getAddress;
    /**
     * Boxed types are used for every field except the id. A key missing from the JSON therefore
     * leaves the field null rather than 0 or false, while the primitive id defaults to 0.
     */
    @SerializedName("age_min")
    private final Integer getAgeMin;
    @SerializedName("description")
    private final String getDescription;
    @SerializedName("is_certified")
    private final Boolean isCertified;
    @SerializedName("certified_by")
    private final String getCertifiedBy;
    @SerializedName("doors")
    private final Integer getDoors;
    @SerializedName("energy")
    private final String getEnergy;
    @SerializedName("extra_conditions")
    private final String getExtraConditions;
    @SerializedName("display_fuel_consumption")
    private final String getDisplayFuelConsumption;
    /**
     * The JSON key is "is_open" even though the accessor is isSyvafenOpen. Keep the annotation if
     * the field is renamed.
     */
    @SerializedName("is_open")
    private final Boolean isSyvafenOpen;
    /** Whether the car's box can be reached over Bluetooth (connected cars). */
    @SerializedName("is_bluetooth_enabled")
    private Boolean isBluetoothEnabled;
    /** Whether the fuel level must be entered by hand, even when the box could read it. */
    @SerializedName("is_manual_fuel_level_forced")
    private Boolean isManualFuelLevelForced;
    @SerializedName("latitude")
    private final Double getLatitude;
    @SerializedName("longitude")
    private final Double getLongitude;
    @SerializedName("license_years_min")
    private final Integer getLicenseYearsMin;
    @SerializedName("display_mileage")
    private final String getDisplayMileage;
    @SerializedName("display_energy")
    private final String getDisplayEnergy;
    /**
     * Gson fills this list from a JSON array of strings; an absent key leaves it null, not empty.
     */
    @SerializedName("options")
    private final List<String> getOptions;
    @SerializedName("release_date")
    private final Date getReleaseDate;
    @SerializedName("seats")
    private final Integer getSeats;
    @SerializedName("title")
    private final String getTitle;
    @SerializedName("plate_number")
    private final String getPlateNumber;
    @SerializedName("transmission")
    private final String getTransmission;
    @SerializedName("display_type")
    private final String getDisplayType;
    @SerializedName("price")
    private final Float getPrice;
    @SerializedName("url")
    private final String getUrl;
    @SerializedName("stats")
    private final CarStats getStats;
    @SerializedName("owner")
    private final User getOwner;
    @SerializedName("photos")
    private final List<CarPhotos> getPhotos;

    /**
     * Stores every argument as given, with no null checks and no copying. The List and Date
     * arguments stay shared with the caller, so later changes to them show through the getters,
     * equals and hashCode.
     */
    AutoParcelGson_Car(
            long getId,
            String getAddress,
            Integer getAgeMin,
            String getDescription,
            Boolean isCertified,
            String getCertifiedBy,
            Integer getDoors,
            String getEnergy,
            String getExtraConditions,
            String getDisplayFuelConsumption,
            Boolean isSyvafenOpen,
            Double getLatitude,
            Double getLongitude,
            Integer getLicenseYearsMin,
            String getDisplayMileage,
            String getDisplayEnergy,
            List<String> getOptions,
            Date getReleaseDate,
            Integer getSeats,
            String getTitle,
            String getPlateNumber,
            String getTransmission,
            String getDisplayType,
            Float getPrice,
            String getUrl,
            CarStats getStats,
            User getOwner,
            List<CarPhotos> getPhotos) {
        this.getId = getId;
        this.getAddress = getAddress;
        this.getAgeMin = getAgeMin;
        this.getDescription = getDescription;
        this.isCertified = isCertified;
        this.getCertifiedBy = getCertifiedBy;
        this.getDoors = getDoors;
        this.getEnergy = getEnergy;
        this.getExtraConditions = getExtraConditions;
        this.getDisplayFuelConsumption = getDisplayFuelConsumption;
        this.isSyvafenOpen = isSyvafenOpen;
        this.getLatitude = getLatitude;
        this.getLongitude = getLongitude;
        this.getLicenseYearsMin = getLicenseYearsMin;
        this.getDisplayMileage = getDisplayMileage;
        this.getDisplayEnergy = getDisplayEnergy;
        this.getOptions = getOptions;
        this.getReleaseDate = getReleaseDate;
        this.getSeats = getSeats;
        this.getTitle = getTitle;
        this.getPlateNumber = getPlateNumber;
        this.getTransmission = getTransmission;
        this.getDisplayType = getDisplayType;
        this.getPrice = getPrice;
        this.getUrl = getUrl;
        this.getStats = getStats;
        this.getOwner = getOwner;
        this.getPhotos = getPhotos;
    }

    @Override
    public long getId() {
        return getId;
    }

    @Override
    public String getAddress() {
        return getAddress;
    }

    @Override
    public Integer getAgeMin() {
        return getAgeMin;
    }

    @Override
    public String getDescription() {
        return getDescription;
    }

    @Override
    public Boolean isCertified() {
        return isCertified;
    }

    @Override
    public String getCertifiedBy() {
        return getCertifiedBy;
    }

    @Override
    public Integer getDoors() {
        return getDoors;
    }

    @Override
    public String getEnergy() {
        return getEnergy;
    }

    @Override
    public String getExtraConditions() {
        return getExtraConditions;
    }

    @Override
    public String getDisplayFuelConsumption() {
        return getDisplayFuelConsumption;
    }

    @Override
    public Boolean isSyvafenOpen() {
        return isSyvafenOpen;
    }

    @Override
    public Double getLatitude() {
        return getLatitude;
    }

    @Override
    public Double getLongitude() {
        return getLongitude;
    }

    @Override
    public Integer getLicenseYearsMin() {
        return getLicenseYearsMin;
    }

    @Override
    public String getDisplayMileage() {
        return getDisplayMileage;
    }

    @Override
    public String getDisplayEnergy() {
        return getDisplayEnergy;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it alter this
     * car's equality and hash.
     */
    @Override
    public List<String> getOptions() {
        return getOptions;
    }

    /**
     * Returns the stored Date, which is mutable; changing it changes what equals and hashCode see
     * for this car.
     */
    @Override
    public Date getReleaseDate() {
        return getReleaseDate;
    }

    @Override
    public Integer getSeats() {
        return getSeats;
    }

    @Override
    public String getTitle() {
        return getTitle;
    }

    @Override
    public String getPlateNumber() {
        return getPlateNumber;
    }

    @Override
    public String getTransmission() {
        return getTransmission;
    }

    @Override
    public String getDisplayType() {
        return getDisplayType;
    }

    @Override
    public Float getPrice() {
        return getPrice;
    }

    @Override
    public String getUrl() {
        return getUrl;
    }

    @Override
    public CarStats getStats() {
        return getStats;
    }

    @Override
    public User getOwner() {
        return getOwner;
    }

    @Override
    public List<CarPhotos> getPhotos() {
        return getPhotos;
    }

    /**
     * Two cars are equal when their ids match with == and each of the other twenty-seven
     * constructor values is equal. Two nulls count as equal, and a null against a non-null counts
     * as unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The check is against Car, not this class, and the other side is read through its
        // accessors, so any Car subclass holding the same values compares equal. Double and Float
        // use their own equals, which compares bit patterns: NaN equals NaN, but 0.0 and -0.0
        // differ.
        if (o instanceof Car) {
            Car that = (Car) o;
            return (this.getId == that.getId())
                    && (this.getAddress == null ? that.getAddress() == null : this.getAddress.equals(that.getAddress()))
                    && (this.getAgeMin == null ? that.getAgeMin() == null : this.getAgeMin.equals(that.getAgeMin()))
                    && (this.getDescription == null ? that.getDescription() == null : this.getDescription.equals(that.getDescription()))
                    && (this.isCertified == null ? that.isCertified() == null : this.isCertified.equals(that.isCertified()))
                    && (this.getCertifiedBy == null ? that.getCertifiedBy() == null : this.getCertifiedBy.equals(that.getCertifiedBy()))
                    && (this.getDoors == null ? that.getDoors() == null : this.getDoors.equals(that.getDoors()))
                    && (this.getEnergy == null ? that.getEnergy() == null : this.getEnergy.equals(that.getEnergy()))
                    && (this.getExtraConditions == null ? that.getExtraConditions() == null : this.getExtraConditions.equals(that.getExtraConditions()))
                    && (this.getDisplayFuelConsumption == null ? that.getDisplayFuelConsumption() == null : this.getDisplayFuelConsumption.equals(that.getDisplayFuelConsumption()))
                    && (this.isSyvafenOpen == null ? that.isSyvafenOpen() == null : this.isSyvafenOpen.equals(that.isSyvafenOpen()))
                    && (this.getLatitude == null ? that.getLatitude() == null : this.getLatitude.equals(that.getLatitude()))
                    && (this.getLongitude == null ? that.getLongitude() == null : this.getLongitude.equals(that.getLongitude()))
                    && (this.getLicenseYearsMin == null ? that.getLicenseYearsMin() == null : this.getLicenseYearsMin.equals(that.getLicenseYearsMin()))
                    && (this.getDisplayMileage == null ? that.getDisplayMileage() == null : this.getDisplayMileage.equals(that.getDisplayMileage()))
                    && (this.getDisplayEnergy == null ? that.getDisplayEnergy() == null : this.getDisplayEnergy.equals(that.getDisplayEnergy()))
                    && (this.getOptions == null ? that.getOptions() == null : this.getOptions.equals(that.getOptions()))
                    && (this.getReleaseDate == null ? that.getReleaseDate() == null : this.getReleaseDate.equals(that.getReleaseDate()))
                    && (this.getSeats == null ? that.getSeats() == null : this.getSeats.equals(that.getSeats()))
                    && (this.getTitle == null ? that.getTitle() == null : this.getTitle.equals(that.getTitle()))
                    && (this.getPlateNumber == null ? that.getPlateNumber() == null : this.getPlateNumber.equals(that.getPlateNumber()))
                    && (this.getTransmission == null ? that.getTransmission() == null : this.getTransmission.equals(that.getTransmission()))
                    && (this.getDisplayType == null ? that.getDisplayType() == null : this.getDisplayType.equals(that.getDisplayType()))
                    && (this.getPrice == null ? that.getPrice() == null : this.getPrice.equals(that.getPrice()))
                    && (this.getUrl == null ? that.getUrl() == null : this.getUrl.equals(that.getUrl()))
                    && (this.getStats == null ? that.getStats() == null : this.getStats.equals(that.getStats()))
                    && (this.getOwner == null ? that.getOwner() == null : this.getOwner.equals(that.getOwner()))
                    && (this.getPhotos == null ? that.getPhotos() == null : this.getPhotos.equals(that.getPhotos()));
        }
        return false;
    }

    /**
     * Starts at 1, then for each field in declaration order multiplies by 1000003 and XORs in that
     * field's hash, with null adding 0; int overflow just wraps. For id 5 the first steps give 1 *
     * 1000003 = 1000003, then 1000003 ^ 5 = 1000006. Each field's hash agrees with the equals used
     * for it, so equal cars hash alike.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // Folds the high 32 bits of the long id into the low 32, the same mix that Long.hashCode
        // uses. For id 5 the high half is 0, so the folded value is 5.
        h ^= (int) ((getId >>> 32) ^ getId);
        h *= 1000003;
        h ^= (getAddress == null) ? 0 : getAddress.hashCode();
        h *= 1000003;
        h ^= (getAgeMin == null) ? 0 : getAgeMin.hashCode();
        h *= 1000003;
        h ^= (getDescription == null) ? 0 : getDescription.hashCode();
        h *= 1000003;
        h ^= (isCertified == null) ? 0 : isCertified.hashCode();
        h *= 1000003;
        h ^= (getCertifiedBy == null) ? 0 : getCertifiedBy.hashCode();
        h *= 1000003;
        h ^= (getDoors == null) ? 0 : getDoors.hashCode();
        h *= 1000003;
        h ^= (getEnergy == null) ? 0 : getEnergy.hashCode();
        h *= 1000003;
        h ^= (getExtraConditions == null) ? 0 : getExtraConditions.hashCode();
        h *= 1000003;
        h ^= (getDisplayFuelConsumption == null) ? 0 : getDisplayFuelConsumption.hashCode();
        h *= 1000003;
        h ^= (isSyvafenOpen == null) ? 0 : isSyvafenOpen.hashCode();
        h *= 1000003;
        h ^= (getLatitude == null) ? 0 : getLatitude.hashCode();
        h *= 1000003;
        h ^= (getLongitude == null) ? 0 : getLongitude.hashCode();
        h *= 1000003;
        h ^= (getLicenseYearsMin == null) ? 0 : getLicenseYearsMin.hashCode();
        h *= 1000003;
        h ^= (getDisplayMileage == null) ? 0 : getDisplayMileage.hashCode();
        h *= 1000003;
        h ^= (getDisplayEnergy == null) ? 0 : getDisplayEnergy.hashCode();
        h *= 1000003;
        h ^= (getOptions == null) ? 0 : getOptions.hashCode();
        h *= 1000003;
        h ^= (getReleaseDate == null) ? 0 : getReleaseDate.hashCode();
        h *= 1000003;
        h ^= (getSeats == null) ? 0 : getSeats.hashCode();
        h *= 1000003;
        h ^= (getTitle == null) ? 0 : getTitle.hashCode();
        h *= 1000003;
        h ^= (getPlateNumber == null) ? 0 : getPlateNumber.hashCode();
        h *= 1000003;
        h ^= (getTransmission == null) ? 0 : getTransmission.hashCode();
        h *= 1000003;
        h ^= (getDisplayType == null) ? 0 : getDisplayType.hashCode();
        h *= 1000003;
        h ^= (getPrice == null) ? 0 : getPrice.hashCode();
        h *= 1000003;
        h ^= (getUrl == null) ? 0 : getUrl.hashCode();
        h *= 1000003;
        h ^= (getStats == null) ? 0 : getStats.hashCode();
        h *= 1000003;
        h ^= (getOwner == null) ? 0 : getOwner.hashCode();
        h *= 1000003;
        h ^= (getPhotos == null) ? 0 : getPhotos.hashCode();
        return h;
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them. The first twenty-eight
     * feed the main constructor, and the (Long) value is unboxed into its long id parameter.
     */
    private AutoParcelGson_Car(Parcel in) {
        this(
                (Long) in.readValue(CL),
                (String) in.readValue(CL),
                (Integer) in.readValue(CL),
                (String) in.readValue(CL),
                (Boolean) in.readValue(CL),
                (String) in.readValue(CL),
                (Integer) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (Boolean) in.readValue(CL),
                (Double) in.readValue(CL),
                (Double) in.readValue(CL),
                (Integer) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (List<String>) in.readValue(CL),
                (Date) in.readValue(CL),
                (Integer) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (Float) in.readValue(CL),
                (String) in.readValue(CL),
                (CarStats) in.readValue(CL),
                (User) in.readValue(CL),
                (List<CarPhotos>) in.readValue(CL)
        );
        // These two are read after the constructor call because they are not constructor
        // parameters. They must stay the last two reads so that they line up with the last two
        // writes.
        isBluetoothEnabled = (Boolean) in.readValue(CL);
        isManualFuelLevelForced = (Boolean) in.readValue(CL);
    }

    @Override
    public Boolean isBluetoothEnabled() {
        return isBluetoothEnabled;
    }

    @Override
    public Boolean isManualFuelLevelForced() {
        return isManualFuelLevelForced;
    }

    /**
     * writeValue writes a type tag before each value, which lets readValue return null or the
     * right boxed type. The order of these calls is the wire format, so adding or moving a field
     * means changing the reading constructor to match. flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The primitive id is boxed to Long here, which is the type the Parcel constructor casts
        // it back to.
        dest.writeValue(getId);
        dest.writeValue(getAddress);
        dest.writeValue(getAgeMin);
        dest.writeValue(getDescription);
        dest.writeValue(isCertified);
        dest.writeValue(getCertifiedBy);
        dest.writeValue(getDoors);
        dest.writeValue(getEnergy);
        dest.writeValue(getExtraConditions);
        dest.writeValue(getDisplayFuelConsumption);
        dest.writeValue(isSyvafenOpen);
        dest.writeValue(getLatitude);
        dest.writeValue(getLongitude);
        dest.writeValue(getLicenseYearsMin);
        dest.writeValue(getDisplayMileage);
        dest.writeValue(getDisplayEnergy);
        dest.writeValue(getOptions);
        dest.writeValue(getReleaseDate);
        dest.writeValue(getSeats);
        dest.writeValue(getTitle);
        dest.writeValue(getPlateNumber);
        dest.writeValue(getTransmission);
        dest.writeValue(getDisplayType);
        dest.writeValue(getPrice);
        dest.writeValue(getUrl);
        dest.writeValue(getStats);
        dest.writeValue(getOwner);
        dest.writeValue(getPhotos);
        dest.writeValue(isBluetoothEnabled);
        dest.writeValue(isManualFuelLevelForced);
    }

    /**
     * Returns 0, declaring that the written values include no special objects such as file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by the name CREATOR when it rebuilds the object from a Parcel,
     * so the name and the public static modifiers must stay.
     */
    public static final Parcelable.Creator<AutoParcelGson_Car> CREATOR = new Parcelable.Creator<AutoParcelGson_Car>() {
        @Override
        public AutoParcelGson_Car createFromParcel(Parcel in) {
            return new AutoParcelGson_Car(in);
        }

        // Returns a typed array of the requested size with every entry null, for Parcel code that
        // unpacks arrays of cars.
        @Override
        public AutoParcelGson_Car[] newArray(int size) {
            return new AutoParcelGson_Car[size];
        }
    };
}
