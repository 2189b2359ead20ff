package com.syvafen.android.data.model.payment;

import com.syvafen.android.domain.payment.PaymentMethodType;
import com.syvafen.android.util.AnalyticsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * One view of a payment screen sent to analytics: the screen, the payment (type and id), the
 * insurance level and payment method chosen, the order it is for, and what the payment provider
 * reported (amount, card scheme, action subject, error). Values left null are not sent.
 */
public class PaymentAnalyticsEvent {

    public String screenName;
    public String type;
    public Long objectId;
    public String cdwLevel;
    public Boolean hasAuthenticationId;
    public Boolean isStoredPaymentCreditCard;
    public PaymentMethodType paymentMethod;
    public String error;
    public String errorMessage;
    public String errorTransactionStatus;
    public Long orderId;
    public Boolean isOpen;
    public Boolean isInstantBookable;
    public String cardFunding;
    public Long amount;
    public String cardScheme;
    public String actionSubject;

    public Boolean getOpen() {
        return isOpen;
    }

    public void setOpen(Boolean open) {
        isOpen = open;
    }

    public Boolean getInstantBookable() {
        return isInstantBookable;
    }

    public void setInstantBookable(Boolean instantBookable) {
        isInstantBookable = instantBookable;
    }

    public void send() {
        Map<String, Object> values = new HashMap<>();
        values.put("payment_type", type);
        values.put("cdw_level", cdwLevel);
        values.put("has_authentication_id", hasAuthenticationId);
        values.put("is_stored_payment_credit_card", isStoredPaymentCreditCard);
        values.put("payment_method", paymentMethod == null ? null : paymentMethod.name().toLowerCase(java.util.Locale.ENGLISH));
        values.put("error", error);
        values.put("error_message", errorMessage);
        values.put("error_transaction_status", errorTransactionStatus);
        values.put("card_funding", cardFunding);
        values.put("amount", amount);
        values.put("card_scheme", cardScheme);
        values.put("action_subject", actionSubject);
        AnalyticsUtils.valuesAddOrderIdIsInstantBookingIsOpen(values, orderId, isOpen, isInstantBookable);
        AnalyticsUtils.sendView(screenName, objectId, values);
    }
}
