/*
 * Lists the additional-driver requirements and opens the single-driver screen, either to add a
 * driver or to edit the tapped row. An OK result from that screen replaces the whole requirements
 * object and calls onRequirementChange. When the host is AdditionalDriverListActivity, that
 * activity calls assemble and then bind on this fragment. Deleting a row removes the requirement,
 * deletes its two photo files and reports the change. onMoveNext never lets the flow advance.
 */
package com.syvafen.android.presentation.agreement.checkin.steps.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.adapter.AdditionalDriverAdapter;
import com.syvafen.android.data.model.agreement.checkin.CheckinRequirements;
import com.syvafen.android.data.model.agreement.checkin.requirements.AdditionalDriverCheckinRequirement;
import com.syvafen.android.presentation.agreement.checkin.common.CheckinRequirementFragment;
import com.syvafen.android.util.AnalyticsUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class AdditionalDriverListFragment extends CheckinRequirementFragment {

  private static final int REQUEST_CHECK_ADDITIONAL_DRIVER = 1;

  private AdditionalDriverAdapter mAdapter;

  private CheckinRequirements mCheckinRequirements;

  protected FloatingActionButton mAddDriverFab;

  protected ListView mListView;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The adapter is built in onCreate, not with the view, so it exists before bind fills it and
    // survives view recreation.
    mAdapter = new AdditionalDriverAdapter(getActivity(), new ArrayList<>(),
        mOnDeleteListener);
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Cancelled results and other request codes leave the current requirements untouched.
    if (REQUEST_CHECK_ADDITIONAL_DRIVER == requestCode && Activity.RESULT_OK == resultCode) {
      CheckinRequirements requirements = data
          .getParcelableExtra(AdditionalDriverListActivity.EXTRA_REQUIREMENTS);

      // An OK result without the requirements extra is treated as a broken contract and fails
      // loudly instead of binding null.
      if (requirements == null) {
        throw new IllegalStateException("Requirements must not be null.");
      }

      mCheckinRequirements = requirements;
      onRequirementChange();
      AnalyticsUtils.sendViewWithObjectId(
          "/agreement/mobile/checkin/additional_drivers/added",
          getAgreement().rentalId);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    return inflater.inflate(R.layout.fragment_additional_driver_list, container, false);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    mAddDriverFab = (FloatingActionButton) view.findViewById(R.id.check_additional_drivers_add);
    mListView = (ListView) view.findViewById(android.R.id.list);

    mAddDriverFab.setOnClickListener(v -> onAddDriverClick());

    mListView.setAdapter(mAdapter);
    mListView.setEmptyView(view.findViewById(android.R.id.empty));
    // The tapped row's position goes to the driver screen so it edits that entry.
    mListView.setOnItemClickListener(
        (adapterView, itemView, position, id) -> startActivityForResult(
            AdditionalDriverActivity.createIntent(getActivity(), getAgreement(), position),
            REQUEST_CHECK_ADDITIONAL_DRIVER));
  }

  @Override
  public void onStart() {
    super.onStart();
    AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkin/additional_drivers",
        getAgreement().rentalId);
  }

  public void onAddDriverClick() {
    // Passes -1 where a row tap passes the row's position.
    startActivityForResult(
        AdditionalDriverActivity.createIntent(getActivity(), getAgreement(), -1),
        REQUEST_CHECK_ADDITIONAL_DRIVER);
  }

  @Override
  public void bind(CheckinRequirements mCheckinRequirements) {
    this.mCheckinRequirements = mCheckinRequirements;

    // Clearing before adding keeps repeated binds from duplicating rows; this needs onCreate to
    // have run, since mAdapter is created there.
    mAdapter.clear();
    mAdapter.addAll(this.mCheckinRequirements.additionalDriverCheckinRequirements);
  }

  @Override
  public boolean onMoveNext() {
    return false;
  }

  @Override
  public CheckinRequirements assemble(CheckinRequirements requirements) {
    // Mutates and returns the caller's object, sharing the list reference, so later deletions show
    // in both. It needs bind or a result to have set mCheckinRequirements first.
    requirements.additionalDriverCheckinRequirements =
        mCheckinRequirements.additionalDriverCheckinRequirements;

    return requirements;
  }

  private void deleteAdditionalDriver(final int position) {
    List<AdditionalDriverCheckinRequirement> requirements =
        mCheckinRequirements.additionalDriverCheckinRequirements;

    requirements.remove(position);
    mCheckinRequirements.additionalDriverCheckinRequirements = requirements;

    // The adapter item at the same position supplies the photo files that are deleted before the
    // row itself is removed.
    AdditionalDriverCheckinRequirement item =
        (AdditionalDriverCheckinRequirement) mAdapter.getItem(position);
    item.backPictureFile.delete();
    item.frontPictureFile.delete();
    mAdapter.remove(item);

    onRequirementChange();
    AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkin/additional_drivers/deleted",
        getAgreement().rentalId);
  }

  private final View.OnClickListener mOnDeleteListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      // This maps the clicked delete view back to its row. When the view is no longer part of the
      // list, the position is INVALID_POSITION and nothing is deleted.
      int pos = mListView.getPositionForView(view);
      if (pos != ListView.INVALID_POSITION) {
        deleteAdditionalDriver(pos);
      }
    }
  };
}
