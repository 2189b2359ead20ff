package com.syvafen.android.data.model.agreement.checkin.requirements;

import android.os.Parcelable;
import auto.parcelgson.AutoParcelGson;
import java.io.File;

/**
 * The abstract type that the generated AutoParcelGson_SignatureCheckinRequirements implements; its accessors are the ones
 * the generated code overrides.
 */
@AutoParcelGson
public abstract class SignatureCheckinRequirements implements Parcelable {

    public abstract File getSignaturePictureFile();

    public abstract SignatureCheckinRequirements.Builder toBuilder();

    public static Builder builder() {
        return new AutoParcelGson_SignatureCheckinRequirements.Builder();
    }

    @AutoParcelGson.Builder
    public static abstract class Builder {
        public abstract Builder signaturePictureFile(File signaturePictureFile);

        public abstract SignatureCheckinRequirements build();
    }
}
