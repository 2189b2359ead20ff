/*
 * Supplies the rental id and current state of an Agreement to the shared agreement logger, so its
 * checkin, checkout and background-post events carry those two fields alongside the attempt count
 * and the calling task's name.
 */
package com.syvafen.android.domain.agreement;

import com.syvafen.android.data.model.agreement.Agreement;
import com.syvafen.android.domain.common.AbstractAgreementLogmaticLogger;
import com.syvafen.android.system.service.common.task.ServiceTask;

public class AgreementLogmaticLogger extends AbstractAgreementLogmaticLogger<Agreement> {

    public AgreementLogmaticLogger(ServiceTask serviceTask) {
        super(serviceTask);
    }

    @Override
    protected Long getRentalId(Agreement agreement) {
        return agreement.getRentalId();
    }

    @Override
    protected Object getAgreementState(Agreement agreement) {
        return agreement.getCurrentState();
    }

}
