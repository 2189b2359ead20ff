/*
 * Lets the user pick one CdwItem from a list and returns it to the calling activity. The arguments
 * built by createArgs, or the saved state after recreation, supply the payment id and type, the
 * current selection and the list. With a single item, its title and subtitle appear in a fixed
 * panel and confirming is allowed at once. Otherwise each item becomes a CdwView in the radio
 * group, and onRadioChanged updates the selection, the info text and the confirm button.
 * Confirming puts the selection in the result intent and finishes the activity; analytics events
 * mark each step.
 */
package com.syvafen.android.presentation.payment.cdw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvafen.android.R;
import com.syvafen.android.data.model.common.Item;
import com.syvafen.android.data.model.payment.CdwItem;
import com.syvafen.android.fragment.BaseFragment;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.SpannableUtils;

import java.util.ArrayList;
import java.util.List;

public class PaymentCdwFragment extends BaseFragment
    implements CustomRadioGroup.CustomRadioGroupCallBack {

  private static final String PAYMENT_ID_KEY = "PaymentCdwFragment.PAYMENT_ID";
  private static final String PAYMENT_TYPE_KEY = "PaymentCdwFragment.PAYMENT_TYPE";
  private static final String SELECTED_CDW_KEY = "PaymentCdwFragment.SELECTED_CDW";
  private static final String CDW_LIST_KEY = "PaymentCdwFragment.CDW_LIST";

  @BindView(R.id.cdw_mandatory) protected TextView mMandatory;
  @BindView(R.id.cdw_info) protected TextView mInfo;
  @BindView(R.id.cat4_title) protected TextView mCat4Title;
  @BindView(R.id.cat4_message) protected TextView mCat4Message;
  @BindView(R.id.cat4_linear_layout) protected LinearLayout mCat4Layout;
  @BindView(R.id.payment_bt_confirm) protected Button mConfirmButton;
  @BindView(R.id.radio_group) protected CustomRadioGroup mRadioGroup;

  private ArrayList<CdwItem> mListCdw;
  private CdwItem mSelectedCdw;

  private String mPaymentType;
  private Long mPaymentId;

  public static Bundle createArgs(Long paymentId, String type, CdwItem selectedCdw,
      List<CdwItem> listCdw) {
    Bundle args = new Bundle();
    // putLong unboxes paymentId, so a null id throws here; listCdw must be non-null because it is
    // copied into the ArrayList the bundle requires.
    args.putLong(PAYMENT_ID_KEY, paymentId);
    args.putString(PAYMENT_TYPE_KEY, type);
    args.putParcelable(SELECTED_CDW_KEY, selectedCdw);
    args.putParcelableArrayList(CDW_LIST_KEY, new ArrayList<>(listCdw));
    return args;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A retained instance keeps its fields across configuration changes.
    setRetainInstance(true);
    // Saved state wins over the arguments, so a selection made before the process was killed comes
    // back.
    Bundle bundle = (savedInstanceState != null) ? savedInstanceState : getArguments();
    //noinspection ConstantConditions
    mSelectedCdw = bundle.getParcelable(SELECTED_CDW_KEY);
    mListCdw = bundle.getParcelableArrayList(CDW_LIST_KEY);
    mPaymentType = bundle.getString(PAYMENT_TYPE_KEY);
    mPaymentId = bundle.getLong(PAYMENT_ID_KEY);
  }

  @Override public void onStart() {
    super.onStart();
    AnalyticsUtils.sendPaymentView("/booking/cdw/form", mPaymentType, mPaymentId, null);
  }

  @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_cdw, container, false);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);

    // With one item there is nothing to choose, so mSelectedCdw is shown directly and must be
    // non-null here, and confirming is enabled without a selection step.
    if (mListCdw.size() == 1) {
      mCat4Title.setText(mSelectedCdw.getTitle());
      mCat4Message.setText(mSelectedCdw.getSubtitle());
      mCat4Layout.setVisibility(View.VISIBLE);
      enableNextButton();
    } else {
      addRadioGroup(mListCdw);
      mRadioGroup.setCustomRadioGroupCallBack(this);
    }

    // With no selection, the item flagged as default supplies the info text, so the list must then
    // contain a flagged item, because cdwItem is dereferenced next.
    CdwItem cdwItem = mSelectedCdw != null ? mSelectedCdw : getDefaultCdw();
    buildSpanInfo(cdwItem.getInfo());
  }

  private CdwItem getDefaultCdw() {
    for (CdwItem cdwItem : mListCdw) {
      // Boolean.TRUE.equals treats a null flag as false, and the first flagged item wins.
      if (Boolean.TRUE.equals(cdwItem.isDefault())) {
        return cdwItem;
      }
    }
    return null;
  }

  private void buildSpanInfo(Item info) {
    mInfo.setText(SpannableUtils.buildSpanWithAppendUrl(
        info.getTitle(), getString(R.string.book_see_more_info), info.getUrl(), requireContext(),
        () -> analyticsCdwMore()));
    // Without LinkMovementMethod, the clickable span in the text would not react to taps.
    mInfo.setMovementMethod(LinkMovementMethod.getInstance());
  }

  private void analyticsCdwMore() {
    AnalyticsUtils.sendPaymentView("/booking/cdw/more_info", mPaymentType, mPaymentId,
        null);
  }

  /**
   * Any child change enables confirming, but only a CdwView child replaces the selection and its
   * info text.
   */
  @Override public void onRadioChanged(View child) {
    enableNextButton();
    if (child instanceof CdwView) {
      mSelectedCdw = ((CdwView) child).getCdw();
      buildSpanInfo(mSelectedCdw.getInfo());
      AnalyticsUtils.sendPaymentView("/booking/cdw/select_level", mPaymentType,
          mPaymentId, mSelectedCdw.getLevel());
    }
  }

  private void enableNextButton() {
    mConfirmButton.setEnabled(true);
    mMandatory.setVisibility(View.GONE);
  }

  private void addRadioGroup(List<CdwItem> listCdw) {
    for (CdwItem cdw : listCdw) {
      CdwView view = new CdwView(requireActivity());
      view.setCdw(cdw);
      // An item is preselected by matching level rather than by object identity, and checking it
      // also enables confirming.
      if ((mSelectedCdw != null) && (cdw.getLevel().equals(mSelectedCdw.getLevel()))) {
        view.setChecked(true);
        mConfirmButton.setEnabled(true);
        mMandatory.setVisibility(View.GONE);
      }
      // CdwView's own getLayoutParams supplies the width and margins.
      mRadioGroup.addView(view, view.getLayoutParams());
    }
  }

  @OnClick(R.id.payment_bt_confirm) protected void onButtonNextClick() {
    AnalyticsUtils.sendPaymentView("/booking/cdw/validate", mPaymentType, mPaymentId,
        mSelectedCdw.getLevel());
    Intent intent = new Intent();
    // The result extra uses SELECTED_CDW_KEY, so the caller must read it under that same string.
    intent.putExtra(SELECTED_CDW_KEY, mSelectedCdw);
    FragmentActivity activity = requireActivity();
    activity.setResult(Activity.RESULT_OK, intent);
    activity.finish();
  }

  // region activity lifecycle
  @Override public void onSaveInstanceState(Bundle outState) {
    // putLong unboxes mPaymentId; all four values are written so that onCreate can read them back
    // from this bundle.
    outState.putParcelable(SELECTED_CDW_KEY, mSelectedCdw);
    outState.putParcelableArrayList(CDW_LIST_KEY, mListCdw);
    outState.putLong(PAYMENT_ID_KEY, mPaymentId);
    outState.putString(PAYMENT_TYPE_KEY, mPaymentType);
    super.onSaveInstanceState(outState);
  }
  // endregion
}
