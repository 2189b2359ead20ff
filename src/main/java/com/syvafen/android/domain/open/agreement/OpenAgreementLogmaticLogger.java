/*
 * Lets the shared agreement logger log OpenAgreement posts, by reading the rental id and state
 * through the record-style accessors of OpenAgreement.
 */
package com.syvafen.android.domain.open.agreement;

import com.syvafen.android.data.model.open.agreement.OpenAgreement;
import com.syvafen.android.domain.common.AbstractAgreementLogmaticLogger;
import com.syvafen.android.system.service.common.task.ServiceTask;

public class OpenAgreementLogmaticLogger extends AbstractAgreementLogmaticLogger<OpenAgreement> {

    public OpenAgreementLogmaticLogger(ServiceTask serviceTask) {
        super(serviceTask);
    }

    @Override
    protected Long getRentalId(OpenAgreement agreement) {
        return agreement.rentalId();
    }

    @Override
    protected Object getAgreementState(OpenAgreement openAgreement) {
        return openAgreement.state();
    }
}
