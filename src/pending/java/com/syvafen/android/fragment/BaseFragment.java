package com.syvafen.android.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.syvafen.android.domain.common.LocaleWorkaroundUtils;

public class BaseFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        // The context is passed through LocaleWorkaroundUtils before the fragment attaches to it.
        super.onAttach(LocaleWorkaroundUtils.fixContext(context));
    }

    /**
     * Requires an AppCompatActivity host and an attached fragment. Otherwise the cast or the call
     * fails.
     */
    protected ActionBar getSupportActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }
}
