/*
 * Connects a DamagesOpenCheckoutFragment to its layout: the constructor finds each required view
 * in the source view, casts it to the field's type and stores it on the target, failing with an
 * error naming the field if a view is missing. It also wires the validate button to onNextClick
 * and the inspection view to onDamagesPhotosClick, keeping both views so unbind can detach their
 * listeners.
 */
package com.syvafen.android.presentation.open.agreement.checkout;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;
import com.syvafen.android.presentation.common.PhotosUploadView;
import com.syvafen.android.view.BetterScrollView;
import com.syvafen.android.view.CheckedTextView;

public class DamagesOpenCheckoutFragment_ViewBinding implements Unbinder {
  private DamagesOpenCheckoutFragment target;

  private View view2131361868;

  private View view2131362029;

  public DamagesOpenCheckoutFragment_ViewBinding(final DamagesOpenCheckoutFragment target,
      View source) {
    this.target = target;

    View view;
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.dcos_scrollview, "field 'mScrollView'", BetterScrollView.class);
    view = Utils.findRequiredView(source, R.id.fragment_open_checkout_damages_validate, "field 'mValidateButton' and method 'onNextClick'");
    target.mValidateButton = view;
    view2131361868 = view;
    // DebouncingOnClickListener drops a click that follows too closely after another, so a quick
    // double tap on validate calls onNextClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
    target.mDeclarationRadioGroupView = Utils.findRequiredViewAsType(source, R.id.fragment_open_checkout_damages_declaration_radio_group, "field 'mDeclarationRadioGroupView'", RadioGroup.class);
    target.mDeclarationFooterView = Utils.findRequiredViewAsType(source, R.id.dcos_free_footer, "field 'mDeclarationFooterView'", TextView.class);
    target.mMessageSectionView = Utils.findRequiredView(source, R.id.dcos_message_section, "field 'mMessageSectionView'");
    target.mDamagesDescription = Utils.findRequiredViewAsType(source, R.id.fragment_open_checkout_damages_description, "field 'mDamagesDescription'", EditText.class);
    view = Utils.findRequiredView(source, R.id.fragment_open_checkout_damages_inspection_view, "field 'mDamagesInspectionView' and method 'onDamagesPhotosClick'");
    // The view is looked up once and then cast, so the same instance serves as both the typed
    // field and the click target.
    target.mDamagesInspectionView = Utils.castView(view, R.id.fragment_open_checkout_damages_inspection_view, "field 'mDamagesInspectionView'", CheckedTextView.class);
    view2131362029 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDamagesPhotosClick();
      }
    });
    target.mDamagesInspectionPhotosUpload = Utils.findRequiredViewAsType(source, R.id.fragment_open_checkout_damages_inspection_photos, "field 'mDamagesInspectionPhotosUpload'", PhotosUploadView.class);
  }

  @Override
  public void unbind() {
    DamagesOpenCheckoutFragment target = this.target;
    // unbind works once; a second call throws. It nulls every view field on the fragment and
    // removes both click listeners, so neither side keeps holding the other.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScrollView = null;
    target.mValidateButton = null;
    target.mDeclarationRadioGroupView = null;
    target.mDeclarationFooterView = null;
    target.mMessageSectionView = null;
    target.mDamagesDescription = null;
    target.mDamagesInspectionView = null;
    target.mDamagesInspectionPhotosUpload = null;

    view2131361868.setOnClickListener(null);
    view2131361868 = null;
    view2131362029.setOnClickListener(null);
    view2131362029 = null;
  }
}
