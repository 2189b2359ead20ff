package com.syvafen.android.data.model.match;

import android.os.Parcel;

/** A match seen by the owner of the car asked for. */
public class MatchOwner extends Match {

    public MatchOwner() {
    }

    protected MatchOwner(Parcel in) {
        super(in);
    }

    public static final Creator<MatchOwner> CREATOR = new Creator<MatchOwner>() {
        @Override
        public MatchOwner createFromParcel(Parcel source) {
            return new MatchOwner(source);
        }

        @Override
        public MatchOwner[] newArray(int size) {
            return new MatchOwner[size];
        }
    };
}
