/*
 * Hosts DeveloperOptionsFragment in the content frame of its layout.
 */
package com.syvafen.android.activity;

import android.os.Bundle;

import com.syvafen.android.R;
import com.syvafen.android.fragment.DeveloperOptionsFragment;

/**
 * Activity that displays a fragment with developers options.
 */
public class DeveloperOptionsActivity extends BaseActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_developer_options);
    // Adds the fragment only on first creation, because after recreation the fragment manager
    // restores it; adding it again would stack a second copy.
    if (savedInstanceState == null) {
      DeveloperOptionsFragment developerOptionsFragment = new DeveloperOptionsFragment();
      getFragmentManager()
          .beginTransaction()
          .add(R.id.content_frame, developerOptionsFragment, "DeveloperOptionsFragment")
          .commit();
    }
  }
}
