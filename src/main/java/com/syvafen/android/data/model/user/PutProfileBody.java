package com.syvafen.android.data.model.user;

import com.google.gson.annotations.SerializedName;

/**
 * The body of PUT profile: the edited profile under "user".
 */
public class PutProfileBody<T> {

    @SerializedName("user")
    private final T user;

    public PutProfileBody(T user) {
        this.user = user;
    }
}
