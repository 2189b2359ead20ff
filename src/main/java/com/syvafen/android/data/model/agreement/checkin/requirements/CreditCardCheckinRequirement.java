package com.syvafen.android.data.model.agreement.checkin.requirements;

import android.os.Parcelable;
import auto.parcelgson.AutoParcelGson;
import com.syvafen.android.annotation.Local;
import java.util.BitSet;

/**
 * The abstract type that the generated AutoParcelGson_CreditCardCheckinRequirement implement; its accessors are the ones
 * the generated code overrides.
 */
@AutoParcelGson
public abstract class CreditCardCheckinRequirement implements Parcelable {

    public abstract String getFirst6Digits();

    public abstract String getLast2Digits();

    public abstract String getFullName();

    public abstract CreditCardCheckinRequirement.Builder toBuilder();

    public static Builder builder() {
        return new AutoParcelGson_CreditCardCheckinRequirement.Builder();
    }

    @AutoParcelGson.Builder
    public abstract static class Builder {

        public abstract CreditCardCheckinRequirement.Builder first6Digits(String first6Digits);

        public abstract CreditCardCheckinRequirement.Builder last2Digits(String last2Digits);

        public abstract CreditCardCheckinRequirement.Builder fullName(String fullName);

        public abstract CreditCardCheckinRequirement.Builder numberValid(boolean numberValid);

        public abstract CreditCardCheckinRequirement.Builder nameValid(boolean nameValid);

        public abstract CreditCardCheckinRequirement build();
    }
}
