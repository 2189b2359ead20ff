package com.syvafen.android.fragment.order;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The next screen of the order flow: the step fragment's class and its arguments, or a link to
 * open instead (redirectTo, e.g. the profile wizard or a payment page) which then replaces it.
 */
public class OrderStep<T extends Fragment> {

    private final Class<T> mFragmentClass;
    private final Bundle mArguments;
    private final String mRedirectTo;

    public OrderStep(Class<T> fragmentClass, Bundle arguments, String redirectTo) {
        mFragmentClass = fragmentClass;
        mArguments = arguments;
        mRedirectTo = redirectTo;
    }

    public Class<T> getFragmentClass() {
        return mFragmentClass;
    }

    public Bundle getArguments() {
        return mArguments;
    }

    public String getRedirectTo() {
        return mRedirectTo;
    }
}
