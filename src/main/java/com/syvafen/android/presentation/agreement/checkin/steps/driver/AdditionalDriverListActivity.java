/*
 * Hosts the additional-driver list in the base layout and keeps the check-in requirements shared
 * with that list. Each change is merged in through the fragment's assemble, stored, then bound
 * back. On every finish the current requirements are returned to the caller with RESULT_OK.
 */
package com.syvafen.android.presentation.agreement.checkin.steps.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.data.model.agreement.checkin.CheckinRequirements;
import com.syvafen.android.presentation.agreement.checkin.HomeCheckinFragment;
import com.syvafen.android.presentation.agreement.checkin.common.AbstractCheckinActivity;
import com.syvafen.android.presentation.agreement.checkin.common.CheckinRequirementFragment;

public class AdditionalDriverListActivity extends AbstractCheckinActivity {

  private static final String TAG_CHECKIN_FRAGMENT = "AdditionalDriverListFragment";

  static final String EXTRA_REQUIREMENTS =
      "AdditionalDriverListActivity:requirements";

  public static Intent createIntent(Activity activity, Agreement agreement) {
    return AbstractCheckinActivity.createIntent(activity, AdditionalDriverListActivity.class,
        agreement);
  }

  public static Intent createResultData(CheckinRequirements mCheckinRequirements) {
    Intent data = new Intent();
    data.putExtra(EXTRA_REQUIREMENTS, mCheckinRequirements);

    return data;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_base);

    // On recreation the fragment manager restores the fragment under this tag, so adding it again
    // would stack a second copy.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.content_frame, new AdditionalDriverListFragment(), TAG_CHECKIN_FRAGMENT)
          .commit();
    }
  }

  @Override
  public void requestReloadAgreement() {
  }

  @Override
  public void onRequirementChange(final CheckinRequirementFragment fragment) {
    // The fragment writes its driver list into the activity's current requirements; binding the
    // merged object back keeps both sides on the same instance.
    CheckinRequirements checkinRequirements =
        fragment.assemble(getCheckinRequirements());
    setCheckinRequirements(checkinRequirements);
    fragment.bind(checkinRequirements);
  }

  @Override
  public void finish() {
    // The result is set here rather than at a single exit point, so however the screen closes
    // through finish, the caller gets the latest requirements.
    setResult(RESULT_OK, HomeCheckinFragment.createResultData(getCheckinRequirements()));
    super.finish();
  }
}
