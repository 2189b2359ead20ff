/*
 * Maps the check-in part of an agreement from JSON through Gson and carries it between screens as
 * a Parcel. Changes go through toBuilder(): the Builder starts from a fresh instance holding the
 * source's references, its setters replace fields on that instance, and build() hands it back,
 * leaving the source untouched. The parcel holds the requirements first, then the shown flag as
 * one byte.
 */
package com.syvafen.android.data.model.agreement;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import com.syvafen.android.data.model.agreement.checkin.CheckinRequirements;

/**
 * The check-in half of a mobile agreement: what was collected at check-in, and whether the
 * check-in screen was already shown once.
 */
public class AgreementCheckin implements Parcelable {

    /**
     * Loader passed to readParcelable so the nested requirements class can be found when
     * unparcelling.
     */
    private static final ClassLoader CL = AgreementCheckin.class.getClassLoader();

    @SerializedName("checkin_requirements")
    public CheckinRequirements checkinRequirements;

    @SerializedName("shown")
    public boolean isShown;

    public AgreementCheckin() {
    }

    public CheckinRequirements getCheckinRequirements() {
        return checkinRequirements;
    }

    /**
     * A copy to change the requirements of, the way the check-in screens do.
     */
    public Builder toBuilder() {
        return new Builder(this);
    }

    public static final class Builder {
        private final AgreementCheckin copy = new AgreementCheckin();

        /**
         * A shallow copy: the new instance and the source share the same CheckinRequirements
         * object.
         */
        Builder(AgreementCheckin source) {
            copy.checkinRequirements = source.checkinRequirements;
            copy.isShown = source.isShown;
        }

        public Builder checkinRequirements(CheckinRequirements checkinRequirements) {
            copy.checkinRequirements = checkinRequirements;
            return this;
        }

        public Builder shown(boolean shown) {
            copy.isShown = shown;
            return this;
        }

        /**
         * Returns the same instance each time, so setters called after build() still change the
         * object already returned.
         */
        public AgreementCheckin build() {
            return copy;
        }
    }

    public boolean isShown() {
        return isShown;
    }

    protected AgreementCheckin(Parcel in) {
        checkinRequirements = in.readParcelable(CL);
        isShown = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(checkinRequirements, flags);
        dest.writeByte((byte) (isShown ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AgreementCheckin> CREATOR = new Creator<AgreementCheckin>() {
        @Override
        public AgreementCheckin createFromParcel(Parcel in) {
            return new AgreementCheckin(in);
        }

        @Override
        public AgreementCheckin[] newArray(int size) {
            return new AgreementCheckin[size];
        }
    };
}
