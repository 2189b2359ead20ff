/*
 * Hosts any support Fragment named by class in the launching Intent. Callers build that Intent
 * with create, which packs the fragment's class name, its argument Bundle and a flag for whether
 * Up navigation goes back to MainActivity. onCreate reads those extras back and, on a fresh start
 * only, instantiates the fragment and adds it to the content frame under its class name as tag.
 * getParentActivityIntent reads the stored flag.
 */
package com.syvafen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.presentation.MainActivity;
import com.syvafen.android.presentation.common.BaseActivity;

public class BaseWebViewActivity extends BaseActivity {

    private static final String FRAGMENT_CLASS = "BaseWebViewActivity.FRAGMENT_CLASS";
    private static final String FRAGMENT_ARGS = "BaseWebViewActivity.FRAGMENT_ARGS";
    private static final String MAIN_AS_PARENT = "BaseWebViewActivity.MAIN_AS_PARENT";

    private boolean mMainAsParentActivity;

    /**
     * Shorthand that makes MainActivity the Up-navigation parent.
     */
    public static Intent create(Context context, Class<? extends Fragment> clazz, Bundle bundle) {
        return create(context, clazz, bundle, true);
    }

    public static Intent create(Context context, Class<? extends Fragment> clazz, Bundle bundle,
                                boolean mainAsParentActivity) {
        Intent starter = new Intent(context, BaseWebViewActivity.class);
        starter.putExtra(FRAGMENT_CLASS, clazz.getName());
        starter.putExtra(FRAGMENT_ARGS, bundle);
        starter.putExtra(MAIN_AS_PARENT, mainAsParentActivity);
        return starter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base);

        // Read on every creation, including recreation, because getParentActivityIntent depends on
        // it; a missing extra counts as true.
        mMainAsParentActivity = getIntent().getBooleanExtra(MAIN_AS_PARENT, true);

        // After recreation the fragment manager restores the earlier fragment itself, so adding
        // another one here would stack a duplicate in the same frame.
        if (savedInstanceState == null) {
            String fragmentClass = getIntent().getStringExtra(FRAGMENT_CLASS);
            Fragment fragment = Fragment.instantiate(this, fragmentClass,
                getIntent().getBundleExtra(FRAGMENT_ARGS));

            this.getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.content_frame, fragment, fragmentClass)
                .commit();
        }
    }

    @Override
    public Intent getParentActivityIntent() {
        Intent intent = null;

        // When the flag is false the method returns null, so no MainActivity intent is offered for
        // Up navigation.
        if (mMainAsParentActivity) {
            intent = new Intent(this, MainActivity.class);
        }

        return intent;
    }
}
