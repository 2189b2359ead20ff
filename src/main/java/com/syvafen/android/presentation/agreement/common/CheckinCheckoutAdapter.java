/*
 * Interface for a position-based fragment source used by an AbstractAgreementActivity: page count,
 * fragment creation and class by position, lookup of the previous position, resume and destroy
 * hooks, and a finish decision that takes the agreement.
 */
package com.syvafen.android.presentation.agreement.common;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.syvafen.android.data.model.agreement.Agreement;

public interface CheckinCheckoutAdapter {

  int getCount();

  void onResume(AbstractAgreementActivity activity);

  void onDestroy(AbstractAgreementActivity activity);

  Fragment instantiateFragment(Context context, int position);

  int getPreviousPosition(int currentPosition);

  boolean finish(AbstractAgreementActivity abstractAgreementActivity, Agreement agreement);

  Class getFragmentClass(int position);

}
