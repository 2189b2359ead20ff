/*
 * Records the lock step of an open agreement: where the car was, whether it locked or unlocked,
 * and when, both raw and as displayed. One type serves both directions, and isValid accepts either
 * flag, so callers decide which direction they expect.
 */
package com.syvafen.android.data.model.open.agreement;

import android.os.Parcelable;
import auto.parcelgson.AutoParcelGson;
import com.syvafen.android.data.model.open.CarCoordinates;

/**
 * The abstract type that the generated AutoParcelGson_OpenAgreementLock implements; its accessors are the ones
 * the generated code overrides.
 */
@AutoParcelGson
public abstract class OpenAgreementLock implements Parcelable {

    public abstract CarCoordinates coordinates();

    public abstract Boolean isLocked();

    public abstract Boolean isUnlocked();

    public abstract String completedAt();

    public abstract String displayCompletedAt();

    public abstract OpenAgreementLock.Builder toBuilder();

    /** The car's lock (check-out) or unlock (check-in) went through. */
    public boolean isValid() {
        // Boolean.TRUE.equals counts a null flag as not done. isLocked null with isUnlocked true
        // is valid; both null is not.
        return Boolean.TRUE.equals(isLocked()) || Boolean.TRUE.equals(isUnlocked());
    }

    public static Builder builder() {
        return new AutoParcelGson_OpenAgreementLock.Builder();
    }

    @AutoParcelGson.Builder
    public static abstract class Builder {
        public abstract Builder coordinates(CarCoordinates coordinates);

        public abstract Builder isLocked(Boolean isLocked);

        public abstract Builder isUnlocked(Boolean isUnlocked);

        public abstract Builder completedAt(String completedAt);

        public abstract Builder displayCompletedAt(String displayCompletedAt);

        public abstract OpenAgreementLock build();
    }
}
