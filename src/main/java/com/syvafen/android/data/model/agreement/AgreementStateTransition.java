/*
 * Records one state change of an agreement, filled by Gson from JSON and passed between screens as
 * a Parcel, where both states are written by constant name and the time as epoch milliseconds.
 */
package com.syvafen.android.data.model.agreement;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One step of an agreement's life: the state it left, the state it entered and when.
 */
public class AgreementStateTransition implements Parcelable {

    @SerializedName("from_state")
    public AgreementState fromState;

    @SerializedName("to_state")
    public AgreementState toState;

    @SerializedName("transition_at")
    public Date transitionAt;

    public AgreementStateTransition() {
    }

    protected AgreementStateTransition(Parcel in) {
        String from = in.readString();
        // A null state is written as a null string and read back as null; a name with no matching
        // constant makes valueOf throw.
        fromState = from == null ? null : AgreementState.valueOf(from);
        String to = in.readString();
        toState = to == null ? null : AgreementState.valueOf(to);
        long at = in.readLong();
        // writeToParcel writes -1 for a missing time, so it turns back into null here.
        transitionAt = at == -1 ? null : new Date(at);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fromState == null ? null : fromState.name());
        dest.writeString(toState == null ? null : toState.name());
        dest.writeLong(transitionAt == null ? -1 : transitionAt.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AgreementStateTransition> CREATOR = new Creator<AgreementStateTransition>() {
        @Override
        public AgreementStateTransition createFromParcel(Parcel in) {
            return new AgreementStateTransition(in);
        }

        @Override
        public AgreementStateTransition[] newArray(int size) {
            return new AgreementStateTransition[size];
        }
    };
}
