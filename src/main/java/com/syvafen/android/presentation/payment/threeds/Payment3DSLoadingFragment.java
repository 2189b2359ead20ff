/*
 * Shows a static loading layout while the 3DS page is open in another app, inflating it without
 * attaching it to the container because the fragment manager does that.
 */
package com.syvafen.android.presentation.payment.threeds;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvafen.android.R;
import com.syvafen.android.fragment.BaseFragment;

public class Payment3DSLoadingFragment extends BaseFragment {
  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater layoutInflater,
                           @Nullable ViewGroup viewGroup,
                           @Nullable Bundle bundle) {
    return layoutInflater.inflate(R.layout.payment_3ds_loading_fragment, viewGroup, false);
  }
}
