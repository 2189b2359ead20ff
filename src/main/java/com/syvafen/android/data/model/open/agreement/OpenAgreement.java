/*
 * Declares the shape of an open agreement: a rental id, its state, the check-in, the check-out and
 * the rental, each read through an abstract accessor. The AutoParcelGson processor supplies the
 * implementing class and its Builder. New values start from builder(), and toBuilder() gives a
 * builder for an existing one.
 */
package com.syvafen.android.data.model.open.agreement;

import android.os.Parcelable;
import auto.parcelgson.AutoParcelGson;
import java.util.BitSet;

/**
 * The abstract type that the generated AutoParcelGson_OpenAgreement implement; its accessors are the ones
 * the generated code overrides.
 */
@AutoParcelGson
public abstract class OpenAgreement implements Parcelable {

    public abstract Long rentalId();

    public abstract OpenAgreementState state();

    public abstract OpenAgreementCheckin checkin();

    public abstract OpenAgreementCheckout checkout();

    public abstract OpenAgreementRental rental();

    public abstract OpenAgreement.Builder toBuilder();

    /**
     * Returns the generated Builder. Calling build() on it yields the generated OpenAgreement.
     */
    public static Builder builder() {
        return new AutoParcelGson_OpenAgreement.Builder();
    }

    @AutoParcelGson.Builder
    public abstract static class Builder {

        public abstract OpenAgreement.Builder rentalId(Long rentalId);

        public abstract OpenAgreement.Builder state(OpenAgreementState state);

        public abstract OpenAgreement.Builder checkin(OpenAgreementCheckin checkin);

        public abstract OpenAgreement.Builder checkout(OpenAgreementCheckout checkout);

        public abstract OpenAgreement.Builder rental(OpenAgreementRental rental);

        public abstract OpenAgreement build();
    }
}
