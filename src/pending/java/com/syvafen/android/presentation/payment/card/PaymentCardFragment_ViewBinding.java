/*
 * Connects the six view fields and the click handlers of PaymentCardFragment to its layout. The
 * confirm button is required and calls finishFragment. The four list views are optional: each one
 * present in the layout gets a listener that passes the clicked view, as a TextView, to
 * onTestCardClick, and each absent one is skipped and its field stays null. unbind clears the
 * fields and detaches every listener that was set.
 */
package com.syvafen.android.presentation.payment.card;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvafen.android.R;

public class PaymentCardFragment_ViewBinding implements Unbinder {
  private PaymentCardFragment target;

  private View view2131362538;
  private View view2131362833;
  private View view2131362834;
  private View view2131362835;
  private View view2131362836;

  @UiThread
  public PaymentCardFragment_ViewBinding(PaymentCardFragment target, View source) {
    this.target = target;

    View view;
    target.mHeader = Utils.findRequiredViewAsType(source, R.id.card_header, "field 'mHeader'", TextView.class);
    target.mFooter = Utils.findRequiredViewAsType(source, R.id.card_footer, "field 'mFooter'", TextView.class);
    target.mCreditCardView = Utils.findRequiredViewAsType(source, R.id.payment_card_view, "field 'mCreditCardView'", CreditCardView.class);
    // This lookup is required, so a layout without the confirm button makes binding throw with a
    // message naming both the field and finishFragment.
    view = Utils.findRequiredView(source, R.id.payment_bt_confirm, "field 'mConfirmButton' and method 'finishFragment'");
    target.mConfirmButton = Utils.castView(view, R.id.payment_bt_confirm, "field 'mConfirmButton'", Button.class);
    // Stored so that unbind can remove the listener.
    view2131362538 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.finishFragment();
      }
    });
    // The icon views are bound as ImageView, and nothing is attached to them.
    target.mIcVisa = Utils.findRequiredViewAsType(source, R.id.payment_card_visa_icon, "field 'mIcVisa'", ImageView.class);
    target.mIcMastercard = Utils.findRequiredViewAsType(source, R.id.payment_card_mastercard_icon, "field 'mIcMastercard'", ImageView.class);
    // Plain findViewById is used instead of a required lookup, so layouts without this view still
    // bind; the same check repeats for the next three ids.
    view = source.findViewById(R.id.payment_card_list_1);
    if (view != null) {
      view2131362833 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // castParam casts the clicked view to TextView and, on a mismatch, throws with a message
          // naming doClick and onTestCardClick.
          target.onTestCardClick(Utils.castParam(p0, "doClick", 0, "onTestCardClick", 0, TextView.class));
        }
      });
    }
    view = source.findViewById(R.id.payment_card_list_2);
    if (view != null) {
      view2131362834 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTestCardClick(Utils.castParam(p0, "doClick", 0, "onTestCardClick", 0, TextView.class));
        }
      });
    }
    view = source.findViewById(R.id.payment_card_list_3);
    if (view != null) {
      view2131362835 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTestCardClick(Utils.castParam(p0, "doClick", 0, "onTestCardClick", 0, TextView.class));
        }
      });
    }
    view = source.findViewById(R.id.payment_card_list_4);
    if (view != null) {
      view2131362836 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTestCardClick(Utils.castParam(p0, "doClick", 0, "onTestCardClick", 0, TextView.class));
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentCardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind throw above.
    this.target = null;

    target.mHeader = null;
    target.mFooter = null;
    target.mCreditCardView = null;
    target.mConfirmButton = null;
    target.mIcVisa = null;
    target.mIcMastercard = null;

    // The confirm button was required, so its listener is removed without a null check.
    view2131362538.setOnClickListener(null);
    view2131362538 = null;
    // The optional views are checked because any of them may never have been found.
    if (view2131362833 != null) {
      view2131362833.setOnClickListener(null);
      view2131362833 = null;
    }
    if (view2131362834 != null) {
      view2131362834.setOnClickListener(null);
      view2131362834 = null;
    }
    if (view2131362835 != null) {
      view2131362835.setOnClickListener(null);
      view2131362835 = null;
    }
    if (view2131362836 != null) {
      view2131362836.setOnClickListener(null);
      view2131362836 = null;
    }
  }
}
