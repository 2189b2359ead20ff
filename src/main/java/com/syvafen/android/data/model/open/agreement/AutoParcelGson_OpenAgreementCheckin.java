/*
 * Holds a rental check-in as an immutable value: an optional sent time, required steps and an
 * optional golden rules section. Gson fills it by the @SerializedName keys. writeToParcel and the
 * Parcel constructor carry the three values in one fixed order. The nested Builder refuses to
 * build until steps was set, and toBuilder starts a Builder from an existing value.
 */
package com.syvafen.android.data.model.open.agreement;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;
import java.util.Date;

final class AutoParcelGson_OpenAgreementCheckin extends OpenAgreementCheckin {

    @SuppressWarnings("all")
    public static final Parcelable.Creator<AutoParcelGson_OpenAgreementCheckin> CREATOR
            = new Parcelable.Creator<AutoParcelGson_OpenAgreementCheckin>() {
        @Override
        public AutoParcelGson_OpenAgreementCheckin createFromParcel(Parcel source) {
            return new AutoParcelGson_OpenAgreementCheckin(source);
        }

        @Override
        public AutoParcelGson_OpenAgreementCheckin[] newArray(int size) {
            return new AutoParcelGson_OpenAgreementCheckin[size];
        }
    };
    /**
     * Given to readValue so the Parcel can resolve the nested Steps and GoldenRulesSection classes
     * while reading.
     */
    private static final ClassLoader CL = AutoParcelGson_OpenAgreementCheckin.class.getClassLoader();
    @SerializedName("sent_at")
    private final Date sentAt;
    @SerializedName("steps")
    private final OpenAgreementCheckin.Steps steps;
    @SerializedName("golden_rules")
    private final OpenAgreementCheckin.GoldenRulesSection goldenRulesSection;

    /**
     * Only steps is checked: a null steps throws NullPointerException, while sentAt and
     * goldenRulesSection may stay null.
     */
    private AutoParcelGson_OpenAgreementCheckin(
            Date sentAt, OpenAgreementCheckin.Steps steps, OpenAgreementCheckin.GoldenRulesSection goldenRulesSection) {
        this.sentAt = sentAt;
        if (steps == null) {
            throw new NullPointerException("Null steps");
        }
        this.steps = steps;
        this.goldenRulesSection = goldenRulesSection;
    }

    @Override
    public Date sentAt() {
        return sentAt;
    }

    @Override
    public OpenAgreementCheckin.Steps steps() {
        return steps;
    }

    @Override
    public OpenAgreementCheckin.GoldenRulesSection goldenRulesSection() {
        return goldenRulesSection;
    }

    @Override
    public String toString() {
        // Nested values print through their own toString, and a null sentAt or goldenRulesSection
        // prints as "null".
        return "OpenAgreementCheckin{"
                + "sentAt=" + sentAt
                + ", "
                + "steps=" + steps
                + ", "
                + "goldenRulesSection=" + goldenRulesSection
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof OpenAgreementCheckin) {
            final OpenAgreementCheckin that = (OpenAgreementCheckin) o;
            // A null sentAt or goldenRulesSection matches only a null on the other side. Steps is
            // compared directly because the constructor guarantees it is non-null.
            return (this.sentAt == null
                    ? that.sentAt() == null : this.sentAt.equals(that.sentAt()))
                    && (this.steps.equals(that.steps()))
                    && (this.goldenRulesSection == null
                    ? that.goldenRulesSection() == null : this.goldenRulesSection.equals(that.goldenRulesSection()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is folded in by multiplying by 1000003 and XOR-ing its hash, with 0 for null.
        // With only steps set, the trace gives ((1000003 * 1000003) ^ steps.hashCode()) * 1000003
        // in wrapping int arithmetic.
        int h = 1;
        h *= 1000003;
        h ^= (sentAt == null) ? 0 : this.sentAt.hashCode();
        h *= 1000003;
        h ^= this.steps.hashCode();
        h *= 1000003;
        h ^= (goldenRulesSection == null) ? 0 : this.goldenRulesSection.hashCode();
        return h;
    }

    /**
     * Reads the values in writeToParcel order. Date comes back through Java serialization, since
     * writeValue stores it as a Serializable.
     */
    private AutoParcelGson_OpenAgreementCheckin(Parcel in) {
        this(
                (Date) in.readValue(CL),
                (OpenAgreementCheckin.Steps) in.readValue(CL),
                (OpenAgreementCheckin.GoldenRulesSection) in.readValue(CL)
        );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(sentAt);
        dest.writeValue(steps);
        dest.writeValue(goldenRulesSection);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public OpenAgreementCheckin.Builder toBuilder() {
        return new Builder(this);
    }

    static final class Builder extends OpenAgreementCheckin.Builder {

        private final BitSet setProperties = new BitSet();
        private Date sentAt;
        private OpenAgreementCheckin.Steps steps;
        private OpenAgreementCheckin.GoldenRulesSection goldenRulesSection;

        Builder() {
        }

        /**
         * Copying through the setters also sets the steps bit, so a builder made from an existing
         * check-in can build straight away.
         */
        Builder(OpenAgreementCheckin source) {
            sentAt(source.sentAt());
            steps(source.steps());
            goldenRulesSection(source.goldenRulesSection());
        }

        @Override
        public OpenAgreementCheckin.Builder sentAt(Date sentAt) {
            this.sentAt = sentAt;
            return this;
        }

        @Override
        public OpenAgreementCheckin.Builder steps(OpenAgreementCheckin.Steps steps) {
            this.steps = steps;
            // Marked even when steps is null, so such a build passes the bit check and fails in
            // the constructor with NullPointerException instead.
            setProperties.set(0);
            return this;
        }

        public OpenAgreementCheckin.Builder goldenRulesSection(OpenAgreementCheckin.GoldenRulesSection goldenRulesSection) {
            this.goldenRulesSection = goldenRulesSection;
            return this;
        }

        @Override
        public OpenAgreementCheckin build() {
            // If steps was never set, the cardinality is 0 and the loop appends " steps", giving
            // "Missing required properties: steps".
            if (setProperties.cardinality() < 1) {
                String[] propertyNames = {
                        "steps"
                };
                StringBuilder missing = new StringBuilder();
                for (int i = 0; i < 1; i++) {
                    if (!setProperties.get(i)) {
                        missing.append(' ').append(propertyNames[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoParcelGson_OpenAgreementCheckin(
                    sentAt,
                    steps,
                    goldenRulesSection);
        }
    }
}
