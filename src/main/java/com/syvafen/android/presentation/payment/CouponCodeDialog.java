package com.syvafen.android.presentation.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.payment.PaymentInfo;
import com.syvafen.android.data.repository.PaymentRepository;
import com.syvafen.android.util.ErrorMessageUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

import butterknife.Unbinder;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The promo code dialog of the payment screen: the code typed is priced by the server (the
 * booking's payment info with coupon_code); a code it refuses shows the server's message under the
 * field, an accepted one gives the code and the new payment info back to the payment screen.
 */
public class CouponCodeDialog extends DialogFragment {

    private static final String PAYMENT_ID = "CouponCodeDialog.PAYMENT_ID";
    private static final String PAYMENT_TYPE = "CouponCodeDialog.PAYMENT_TYPE";
    private static final String CDW_LEVEL = "CouponCodeDialog.CDW_LEVEL";
    private static final String USE_CREDIT = "CouponCodeDialog.USE_CREDIT";
    private static final String RESULT_PROMO_CODE = "CouponCodeDialog.PROMO_CODE";
    private static final String RESULT_PAYMENT_INFO = "CouponCodeDialog.PAYMENT_INFO";
    private static final String TYPE_PICKS = "picks";

    protected TextInputLayout mCouponCodeLayout;
    protected EditText mCouponCode;
    protected ProgressBar mProgressBar;

    private Unbinder mUnbinder;
    private Subscription mSubscription;

    public static Bundle createArgs(long paymentId, String paymentType, String cdwLevel, boolean useCredit) {
        Bundle args = new Bundle();
        args.putLong(PAYMENT_ID, paymentId);
        args.putString(PAYMENT_TYPE, paymentType);
        args.putString(CDW_LEVEL, cdwLevel);
        args.putBoolean(USE_CREDIT, useCredit);
        return args;
    }

    public static String getPromoCode(Intent data) {
        return data == null ? null : data.getStringExtra(RESULT_PROMO_CODE);
    }

    public static PaymentInfo getPaymentInfo(Intent data) {
        return data == null ? null : data.getParcelableExtra(RESULT_PAYMENT_INFO);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_coupon_code, null, false);
        mUnbinder = new CouponCodeDialog_ViewBinding(this, view);
        mProgressBar.setVisibility(View.GONE);

        AlertDialog dialog = new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.payment_coupon_code_title)
                .setView(view)
                .setPositiveButton(R.string.payment_coupon_code_apply, null)
                .setNegativeButton(R.string.shared_cancel, null)
                .create();
        // The positive button is wired after show so a refused code keeps the dialog open.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> apply()));
        return dialog;
    }

    private void apply() {
        String code = mCouponCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            mCouponCodeLayout.setError(getString(R.string.payment_coupon_code_empty));
            return;
        }
        mCouponCodeLayout.setError(null);

        Bundle args = requireArguments();
        long paymentId = args.getLong(PAYMENT_ID);
        boolean useCredit = args.getBoolean(USE_CREDIT);
        PaymentRepository repository = new PaymentRepository(requireContext());
        Single<PaymentInfo> single = TYPE_PICKS.equals(args.getString(PAYMENT_TYPE))
                ? repository.getPicksPaymentInfoWithPromoCode(paymentId, code, useCredit)
                : repository.getMatchesPaymentInfoWithPromoCode(paymentId, code, useCredit);

        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        setLoading(true);
        mSubscription = single
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(paymentInfo -> {
                    setLoading(false);
                    Fragment target = getTargetFragment();
                    if (target != null) {
                        Intent data = new Intent()
                                .putExtra(RESULT_PROMO_CODE, code)
                                .putExtra(RESULT_PAYMENT_INFO, paymentInfo);
                        target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                    }
                    dismiss();
                }, throwable -> {
                    setLoading(false);
                    mCouponCodeLayout.setError(ErrorMessageUtils.getErrorMessage(getContext(), throwable));
                });
    }

    private void setLoading(boolean loading) {
        if (mProgressBar == null) return;
        mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        mCouponCode.setEnabled(!loading);
    }

    @Override
    public void onDestroyView() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
        super.onDestroyView();
    }
}
