/*
 * Base fragment that attaches with a context adjusted by LocaleWorkaroundUtils and gives
 * subclasses the host activity's support action bar.
 */
package com.syvafen.android.fragment;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.syvafen.android.domain.common.LocaleWorkaroundUtils;

public class BaseFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(LocaleWorkaroundUtils.fixContext(context));
    }

    protected ActionBar getSupportActionBar() {
        // Requires the fragment to be attached to an AppCompatActivity.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }
}
