/*
 * Holds an immutable credit card check-in record: the first six and last two digits, the full
 * name, and two validity flags. Values come from JSON under snake_case keys, from a Parcel, or
 * through the nested Builder. Builder setters fill fields and mark one BitSet bit each, and build
 * demands all five bits before calling the private constructor, which rejects null strings.
 * toBuilder copies every value into a new Builder, so changes made there yield a new instance and
 * leave the original untouched. Parcel reads and writes keep the same five-field order.
 */
package com.syvafen.android.data.model.agreement.checkin.requirements;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvafen.android.annotation.Local;
import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_CreditCardCheckinRequirement extends CreditCardCheckinRequirement {

    public static final Parcelable.Creator<AutoParcelGson_CreditCardCheckinRequirement> CREATOR
            = new Parcelable.Creator<AutoParcelGson_CreditCardCheckinRequirement>() {
        @Override
        public AutoParcelGson_CreditCardCheckinRequirement createFromParcel(Parcel in) {
            return new AutoParcelGson_CreditCardCheckinRequirement(in);
        }

        @Override
        public AutoParcelGson_CreditCardCheckinRequirement[] newArray(int size) {
            return new AutoParcelGson_CreditCardCheckinRequirement[size];
        }
    };

    private static final ClassLoader CL = AutoParcelGson_CreditCardCheckinRequirement.class.getClassLoader();

    /**
     * Gson maps these fields from the snake_case keys named here instead of the Java field names.
     */
    @SerializedName("first6_digits")
    private final String first6Digits;
    @SerializedName("last2_digits")
    private final String last2Digits;
    @SerializedName("full_name")
    private final String fullName;
    @SerializedName("number_valid")
    private final boolean numberValid;
    @SerializedName("name_valid")
    private final boolean nameValid;

    /**
     * Only the three strings are null-checked; the two flags are primitives and cannot be null.
     */
    private AutoParcelGson_CreditCardCheckinRequirement(
            String first6Digits,
            String last2Digits,
            String fullName,
            boolean numberValid,
            boolean nameValid) {
        if (first6Digits == null) {
            throw new NullPointerException("Null first6Digits");
        }
        this.first6Digits = first6Digits;
        if (last2Digits == null) {
            throw new NullPointerException("Null last2Digits");
        }
        this.last2Digits = last2Digits;
        if (fullName == null) {
            throw new NullPointerException("Null fullName");
        }
        this.fullName = fullName;
        this.numberValid = numberValid;
        this.nameValid = nameValid;
    }

    @Override
    public String getFirst6Digits() {
        return first6Digits;
    }

    @Override
    public String getLast2Digits() {
        return last2Digits;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    @Override
    @Local("number_valid")
    public boolean isNumberValid() {
        return numberValid;
    }

    @Override
    @Local("name_valid")
    public boolean isNameValid() {
        return nameValid;
    }

    @Override
    public String toString() {
        return "CreditCardCheckinRequirement{first6Digits=" + first6Digits + ", last2Digits=" + last2Digits
                + ", fullName=" + fullName + ", numberValid=" + numberValid + ", nameValid=" + nameValid + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof CreditCardCheckinRequirement) {
            CreditCardCheckinRequirement that = (CreditCardCheckinRequirement) o;
            return first6Digits.equals(that.getFirst6Digits())
                    && last2Digits.equals(that.getLast2Digits())
                    && fullName.equals(that.getFullName())
                    && numberValid == that.isNumberValid()
                    && nameValid == that.isNameValid();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each boolean contributes 1231 for true or 1237 for false, the same values
        // Boolean.hashCode uses, before it joins the chain multiplied by 1000003.
        return ((((first6Digits.hashCode() ^ 1000003) * 1000003 ^ last2Digits.hashCode()) * 1000003
                ^ fullName.hashCode()) * 1000003 ^ (numberValid ? 1231 : 1237)) * 1000003 ^ (nameValid ? 1231 : 1237);
    }

    private AutoParcelGson_CreditCardCheckinRequirement(Parcel in) {
        // The two Boolean casts unbox into the primitive parameters. The read order matches
        // writeToParcel: three strings, then numberValid, then nameValid.
        this((String) in.readValue(CL), (String) in.readValue(CL), (String) in.readValue(CL),
                (Boolean) in.readValue(CL), (Boolean) in.readValue(CL));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(first6Digits);
        dest.writeValue(last2Digits);
        dest.writeValue(fullName);
        // writeValue boxes the primitive booleans to Boolean, which is why the Parcel constructor
        // casts them back from Boolean.
        dest.writeValue(numberValid);
        dest.writeValue(nameValid);
    }

    @Override
    public CreditCardCheckinRequirement.Builder toBuilder() {
        // The new Builder starts with all five properties marked set, so build succeeds at once
        // unless a string setter is later given null.
        return new AutoParcelGson_CreditCardCheckinRequirement.Builder(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    static final class Builder extends CreditCardCheckinRequirement.Builder {
        // Tracks which required properties have been set
        private final BitSet set = new BitSet();
        private String first6Digits;
        private String last2Digits;
        private String fullName;
        private boolean numberValid;
        private boolean nameValid;

        Builder() {
        }

        /**
         * Routes each value through its setter instead of assigning fields directly, so the BitSet
         * marks all five properties as present.
         */
        Builder(CreditCardCheckinRequirement source) {
            first6Digits(source.getFirst6Digits());
            last2Digits(source.getLast2Digits());
            fullName(source.getFullName());
            numberValid(source.isNumberValid());
            nameValid(source.isNameValid());
        }

        public CreditCardCheckinRequirement.Builder first6Digits(String first6Digits) {
            this.first6Digits = first6Digits;
            set.set(0);
            return this;
        }

        public CreditCardCheckinRequirement.Builder last2Digits(String last2Digits) {
            this.last2Digits = last2Digits;
            set.set(1);
            return this;
        }

        public CreditCardCheckinRequirement.Builder fullName(String fullName) {
            this.fullName = fullName;
            set.set(2);
            return this;
        }

        @Override
        public CreditCardCheckinRequirement.Builder numberValid(boolean numberValid) {
            this.numberValid = numberValid;
            // A flag counts as set only after its setter runs; the field's default false does not
            // satisfy build.
            set.set(3);
            return this;
        }

        @Override
        public CreditCardCheckinRequirement.Builder nameValid(boolean nameValid) {
            this.nameValid = nameValid;
            set.set(4);
            return this;
        }

        @Override
        public CreditCardCheckinRequirement build() {
            // Example: a new Builder with only first6Digits, last2Digits and fullName set leaves
            // bits 3 and 4 clear, giving "Missing required properties: numberValid nameValid".
            if (set.cardinality() < 5) {
                String[] propertyNames = {
                        "first6Digits",
                        "last2Digits",
                        "fullName",
                        "numberValid",
                        "nameValid",
                };
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < 5; i++) {
                    if (!set.get(i)) {
                        builder.append(" ").append(propertyNames[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + builder);
            }
            return new AutoParcelGson_CreditCardCheckinRequirement(
                    first6Digits,
                    last2Digits,
                    fullName,
                    numberValid,
                    nameValid);
        }
    }
}
