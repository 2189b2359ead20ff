/*
 * Binds SignatureCheckoutFragment's signature pad, its placeholder and its instruction text, and
 * routes debounced taps on sign_button to onConfirmClick. unbind clears the three fields and the
 * listener and may run only once. The signature pad type comes from the signaturepad library, so
 * the layout must declare that widget at signature_pad.
 */
package com.syvafen.android.presentation.agreement.checkout.steps;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.github.gcacace.signaturepad.views.SignaturePad;

public class SignatureCheckoutFragment_ViewBinding implements Unbinder {
  private SignatureCheckoutFragment target;

  private View confirmButtonView;

  public SignatureCheckoutFragment_ViewBinding(final SignatureCheckoutFragment target, View source) {
    this.target = target;

    target.mSignaturePad = Utils.findRequiredViewAsType(source, R.id.signature_pad, "field 'mSignaturePad'", SignaturePad.class);
    // The placeholder is looked up as a plain View, so any view type at that id is accepted.
    target.mSignaturePlaceHolder = Utils.findRequiredView(source, R.id.signature_placeholder, "field 'mSignaturePlaceHolder'");
    target.mInstructionTextView = Utils.findRequiredViewAsType(source, R.id.signature_instruction_text, "field 'mInstructionTextView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.sign_button, "method 'onConfirmClick'");
    confirmButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClick();
      }
    });
  }

  @Override
  public void unbind() {
    SignatureCheckoutFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSignaturePad = null;
    target.mSignaturePlaceHolder = null;
    target.mInstructionTextView = null;

    // Removing the listener keeps a late tap from reaching onConfirmClick on a fragment whose
    // fields are already null.
    confirmButtonView.setOnClickListener(null);
    confirmButtonView = null;
  }
}
