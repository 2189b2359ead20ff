/*
 * Binds a signature check-in fragment: the signature pad, a placeholder view and the instruction
 * text go into fragment fields. The clear_container view gets a debounced click listener that
 * calls onConfirmClick. unbind nulls the three fields, then detaches that listener, and throws if
 * it is called again.
 */
package com.syvafen.android.presentation.agreement.checkin.steps;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.github.gcacace.signaturepad.views.SignaturePad;

public class SignatureCheckinFragment_ViewBinding implements Unbinder {
  private SignatureCheckinFragment target;

  private View view2131362050;

  public SignatureCheckinFragment_ViewBinding(final SignatureCheckinFragment target, View source) {
    this.target = target;

    View view;
    target.mSignaturePad = Utils.findRequiredViewAsType(source, R.id.signaturePad, "field 'mSignaturePad'", SignaturePad.class);
    // The placeholder is kept as a plain View without a type check, unlike the pad and instruction
    // views.
    target.mSignaturePlaceHolder = Utils.findRequiredView(source, R.id.signature_place_holder, "field 'mSignaturePlaceHolder'");
    target.mInstructionTextView = Utils.findRequiredViewAsType(source, R.id.instruction, "field 'mInstructionTextView'", TextView.class);
    // The clear_container view is not stored in the fragment; only view2131362050 holds it, so
    // that unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.clear_container, "method 'onConfirmClick'");
    view2131362050 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClick();
      }
    });
  }

  @Override
  public void unbind() {
    SignatureCheckinFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSignaturePad = null;
    target.mSignaturePlaceHolder = null;
    target.mInstructionTextView = null;

    // The listener is removed only after the fragment's fields are nulled, and the view reference
    // is then dropped.
    view2131362050.setOnClickListener(null);
    view2131362050 = null;
  }
}
