/*
 * Builds structured log events for posting an agreement, whatever its model type. Each public
 * callback names an outcome and hands a field map to the static helpers it inherits. Subclasses
 * extract the rental id and state from their own agreement type. The map also records how many
 * failures are stored for that rental and the simple class name of the task that created the
 * logger.
 */
package com.syvafen.android.domain.common;

import android.content.Context;

import com.syvafen.android.domain.agreement.AgreementPostFailureManager;
import com.syvafen.android.system.service.common.task.ServiceTask;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractAgreementLogmaticLogger<T> extends LogmaticLogger {

    private final Context mContext;
    private final String mControllerName;

    public AbstractAgreementLogmaticLogger(ServiceTask serviceTask) {
        mContext = serviceTask.getContext();
        // Uses the runtime class of the task, so subclasses of ServiceTask are reported under
        // their own names.
        mControllerName = serviceTask.getClass().getSimpleName();
    }

    public void onCheckinAlreadySent(T agreement) {
        d("Post Checkin", getAgreementValues("already_sent", agreement));
    }

    public void onCheckinInvalid(T agreement) {
        d("Post Checkin", getAgreementValues("invalid", agreement));
    }

    public void onCheckoutAlreadySent(T agreement) {
        d("Post Checkout", getAgreementValues("already_sent", agreement));
    }

    public void onCheckoutInvalid(T agreement) {
        d("Post Checkout", getAgreementValues("invalid", agreement));
    }

    public void onPostSuccess(T agreement) {
        i("Download in background", getAgreementValues("success", agreement));
    }

    public void onPostFail(T agreement, Throwable throwable) {
        // The map passed here is a mutable HashMap, which the error helper relies on because it
        // adds error fields to the map.
        e("Download in background", getAgreementValues("failure", agreement), throwable);
    }

    private Map<String, Object> getAgreementValues(String requestStatus, T agreement) {
        Long rentalId = getRentalId(agreement);
        Object agreementState = getAgreementState(agreement);
        // The attempt count is read fresh on every event, so it reflects whatever failures are
        // recorded at call time.
        int attempt = AgreementPostFailureManager.getFailureCount(mContext, rentalId);

        Map<String, Object> values = new HashMap<>(5);
        values.put("request_status", requestStatus);
        values.put("attempt_count", attempt);
        values.put("controller", mControllerName);
        values.put("rental_id", rentalId);
        values.put("agreement_state", agreementState);

        return values;
    }

    protected abstract Long getRentalId(T agreement);

    protected abstract Object getAgreementState(T agreement);
}
