/*
 * Exposes one shared RestProvider that hands out a new UserRepository on each call.
 */
package com.syvafen.android.rest;

import android.content.Context;

import com.syvafen.android.data.repository.UserRepository;

public class RestProvider {

    public static RestProvider getInstance() {
        return Holder.INSTANCE;
    }

    public UserRepository getUserRepository(Context context) {
        return new UserRepository(context);
    }

    //region INNER CLASS
    private static class Holder {
        /**
         * Built when Holder is first loaded, at the first getInstance call.
         */
        private static final RestProvider INSTANCE = new RestProvider();
    }
    //endregion
}
