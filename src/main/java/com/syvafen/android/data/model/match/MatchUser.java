package com.syvafen.android.data.model.match;

import android.os.Parcelable;
import auto.parcelgson.AutoParcelGson;
import com.syvafen.android.data.model.UserStats;

/**
 * The abstract type that the generated AutoParcelGson_MatchUser_Avatar, AutoParcelGson_MatchUser implement; its accessors are the ones
 * the generated code overrides.
 */
@AutoParcelGson
public abstract class MatchUser implements Parcelable {

    public abstract long getId();

    public abstract String getFullName();

    public abstract MatchUser.Avatar getAvatar();

    public abstract String getDisplayAge();

    public abstract String getDisplayLicenseFirstIssueDate();

    public abstract String getDisplayLicenseCountry();

    public abstract String getDisplayCreatedAt();

    public abstract String getAboutMe();

    public abstract String getDisplayPhoneNumber();

    public abstract UserStats getStats();

    @AutoParcelGson
    public static abstract class Avatar implements Parcelable {

        public abstract String getThumbUrl();
    }
}
