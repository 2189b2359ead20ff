/*
 * Declares the walkaround inspection requirement as an abstract value with two flags, a fixed
 * starting value, a validity rule and an abstract builder that
 * AutoParcelGson_WalkaroundInspectionCheckoutRequirement.Builder implements.
 */
package com.syvafen.android.data.model.agreement.checkout.requirements;

import android.os.Parcelable;

import auto.parcelgson.AutoParcelGson;

import com.syvafen.android.annotation.Local;
import com.syvafen.android.data.model.agreement.Validable;

@AutoParcelGson
public abstract class WalkaroundInspectionCheckoutRequirement implements Parcelable, Validable {
    /**
     * Starting value with both flags false; because isValid reads only isShown, this value is not
     * valid until a copy made through toBuilder sets isShown to true.
     */
    public static WalkaroundInspectionCheckoutRequirement empty() {
        return WalkaroundInspectionCheckoutRequirement.builder()
                .isShown(false)
                .hasBeenDamaged(false)
                .build();
    }

    @Local("shown")
    public abstract boolean isShown();

    public abstract boolean hasBeenDamaged();

    @Override
    public boolean isValid() {
        return isShown();
    }

    private static WalkaroundInspectionCheckoutRequirement.Builder builder() {
        return new AutoParcelGson_WalkaroundInspectionCheckoutRequirement.Builder();
    }

    public abstract WalkaroundInspectionCheckoutRequirement.Builder toBuilder();

    public static abstract class Builder {

        public abstract WalkaroundInspectionCheckoutRequirement.Builder isShown(boolean b);

        public abstract WalkaroundInspectionCheckoutRequirement.Builder hasBeenDamaged(boolean b);

        public abstract WalkaroundInspectionCheckoutRequirement build();
    }
}
