/*
 * Captures the fuel level at return and an optional money adjustment between driver and owner.
 * bind sets the gauge from the checkout's stored level, or from the check-in level when none is
 * stored, and restores the amount and direction. assemble reads those values back into the same
 * GasCheckoutRequirements and CheckoutGasAdjustment objects. onMoveNext spends the first forward
 * press on scrolling the adjustment section into view when it is hidden; later presses move on.
 */
package com.syvafen.android.presentation.agreement.checkout.steps;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.core.widget.NestedScrollView;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.agreement.AgreementCheckout;
import com.syvafen.android.data.model.agreement.checkout.CheckoutGasAdjustment;
import com.syvafen.android.data.model.agreement.checkout.requirements.GasCheckoutRequirements;
import com.syvafen.android.presentation.agreement.checkout.common.CheckoutRequirementFragment;
import com.syvafen.android.util.AnalyticsUtils;
import com.syvafen.android.util.ObjectUtils;
import com.syvafen.android.view.CurrencyEditText;
import com.syvafen.android.view.GasGaugeView;

public class GasLevelCheckoutFragment extends CheckoutRequirementFragment {
    // =============================================================================================
    // Attributes
    // =============================================================================================

    protected NestedScrollView mNestedScrollView;

    protected GasGaugeView mGasGaugeView;
    protected CurrencyEditText mAdjustmentEditText;
    protected View mAdjustmentCaption;

    protected View mCheckoutGasLevelAmount;

    protected RadioGroup mCheckoutAmountDirection;

    /**
     * Taken from the checkout in bind and changed in place by assemble. It is null until bind
     * runs.
     */
    private CheckoutGasAdjustment mGasAdjustment;
    private GasCheckoutRequirements mRequirements;

    // Temporary state
    private boolean mScrollRequested;
    /**
     * One rectangle reused for every visibility check, so none is allocated per call.
     */
    private final Rect mTempRect = new Rect();

    // =============================================================================================
    // Methods
    // =============================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater
                .inflate(R.layout.fragment_checkout_gas_level, container, false);

        mNestedScrollView = view.findViewById(R.id.scroll_view);
        mGasGaugeView = view.findViewById(R.id.check_gas_level);
        mAdjustmentEditText = view.findViewById(R.id.checkout_adjustment_amount);
        mAdjustmentCaption = view.findViewById(R.id.checkout_adjustment_amount_caption);
        mCheckoutGasLevelAmount = view.findViewById(R.id.checkout_gas_level_amount);
        mCheckoutAmountDirection = view.findViewById(R.id.checkout_adjustment_amount_direction);

        return view;
    }

    @Override
    public boolean onMoveNext() {
        // Example: the caption is off screen on the first press, so the flag is set, the view
        // scrolls, and false keeps the user on this step. The next press goes to isValid. If the
        // caption is already visible, the first press goes straight to isValid. The flag is never
        // reset, so this scroll happens at most once per fragment instance.
        if (!mScrollRequested && !isViewVisible(mAdjustmentCaption)) {
            // Request scroll to bottom on first click (if not already scrolled)
            mScrollRequested = true;
            requestScrollToBottom();
            return false;
        } else {
            return isValid();
        }
    }

    @Override
    protected void requestScrollToBottom() {
        super.requestScrollToBottom();

        // Posted to the view's message queue, so the scroll happens after this call returns. The
        // target y is the caption's bottom within the scroll content.
        mNestedScrollView.post(() -> mNestedScrollView.scrollTo(0, mAdjustmentCaption.getBottom()));
    }

    private boolean isViewVisible(View view) {
        // getLocalVisibleRect overwrites mTempRect with the view's visible part and returns true
        // when any part of the view is visible.
        mNestedScrollView.getHitRect(mTempRect);
        return view.getLocalVisibleRect(mTempRect);
    }

    @Override
    public void bind(AgreementCheckout agreementCheckout) {

        /*
         * Bind gas level
         */

        mRequirements = agreementCheckout.checkoutRequirements.gasCheckoutRequirements;
        mGasAdjustment = agreementCheckout.checkoutGasAdjustment;

        // Check-in level is a percentage; dividing by 100f gives the gauge fraction, so 75 becomes
        // 0.75.
        float checkinPosition = getAgreement().agreementCheckin.checkinRequirements.gasCheckinRequirements.level / 100f;
        // A negative stored level means no checkout value yet; 0 counts as a real value.
        if (mRequirements.level >= 0) {
            // If there is a predefined value for the checkout, use it!
            mGasGaugeView.setPosition(mRequirements.level / 100f);
        } else {
            // otherwise, default to checkin value
            mGasGaugeView.setPosition(checkinPosition);
        }

        // An amount of 0 or less leaves the field untouched, so on a fresh screen zero shows as
        // blank.
        if (mGasAdjustment.amount > 0) {
            // If there is a predefined value for the compensation, use it
            mAdjustmentEditText.setText(String.valueOf(mGasAdjustment.amount));
        }

        // A missing direction maps to the owner button, so one option is always checked after
        // bind.
        int radioCheckedId = getCheckedButtonId(mGasAdjustment.compensationDirection);
        mCheckoutAmountDirection.check(radioCheckedId);
    }

    @Override
    public void onFocus() {
        super.onFocus();
        AnalyticsUtils.sendViewWithObjectId("/agreement/mobile/checkout/gas_level", getAgreement().rentalId);
    }

    @Override
    public AgreementCheckout assemble(AgreementCheckout agreementCheckout) {
        /*
         * Assemble gas level
         */

        int level = Math.round(mGasGaugeView.getPositionFraction() * 100f);
        // The gauge fraction is turned back into a percentage with rounding; for example, 0.756
        // becomes 76.
        mRequirements.level = level;
        mRequirements.isShown = true;
        agreementCheckout.checkoutRequirements.gasCheckoutRequirements = mRequirements;

        /*
         * Assemble gas amount and reason
         */

        int amount = ObjectUtils.defaultIfNull(mAdjustmentEditText.getNumber(), 0).intValue();
        // An empty amount field counts as 0, and intValue drops any fraction, so 12.5 is saved as
        // 12.
        CheckoutGasAdjustment.CompensationDirection compensationDirection =
                getCompensationDirection(mCheckoutAmountDirection.getCheckedRadioButtonId());

        // Null when neither direction button is checked.
        mGasAdjustment.compensationDirection = compensationDirection;
        mGasAdjustment.amount = amount;
        agreementCheckout.checkoutGasAdjustment = mGasAdjustment;

        return agreementCheckout;
    }

    // =============================================================================================
    // Other methods
    // =============================================================================================

    private boolean isValid() {
        return true;
    }

    private CheckoutGasAdjustment.CompensationDirection getCompensationDirection(int checkedRadioButtonId) {
        switch (checkedRadioButtonId) {
            case R.id.checkout_adjustment_amount_direction_driver:
                return CheckoutGasAdjustment.CompensationDirection.TO_DRIVER;

            case R.id.checkout_adjustment_amount_direction_owner:
                return CheckoutGasAdjustment.CompensationDirection.TO_OWNER;

            default:
                // Any other id, including the -1 RadioGroup reports when nothing is checked, maps
                // to null.
                return null;
        }
    }

    private int getCheckedButtonId(CheckoutGasAdjustment.CompensationDirection direction) {
        if (direction == null) {
            // With no stored direction, the owner button is the default.
            return R.id.checkout_adjustment_amount_direction_owner;
        }

        switch (direction) {
            case TO_DRIVER:
                return R.id.checkout_adjustment_amount_direction_driver;

            case TO_OWNER:
            default:
                return R.id.checkout_adjustment_amount_direction_owner;
        }
    }
}
