/*
 * Binds the edit text with id edit_text into the fragment's mOtherProblems field when constructed,
 * and unbind later clears that field; unbind may run only once, since it nulls its own target
 * reference and throws on a second call.
 */
package com.syvafen.android.presentation.agreement.checkout.steps.problems;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class OtherProblemsCheckoutFragment_ViewBinding implements Unbinder {
  private OtherProblemsCheckoutFragment target;

  public OtherProblemsCheckoutFragment_ViewBinding(OtherProblemsCheckoutFragment target,
      View source) {
    this.target = target;

    target.mOtherProblems = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'mOtherProblems'", EditText.class);
  }

  @Override
  public void unbind() {
    OtherProblemsCheckoutFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOtherProblems = null;
  }
}
