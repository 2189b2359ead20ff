/*
 * Specializes the agreement logger for Agreement and ConnectionMethod, reading the rental id and
 * state from the agreement and using the enum's lowercase tracking value. The worker constructor
 * accepts only AgreementWorker instances.
 */
package com.syvafen.android.domain.rental.agreement

import android.content.Context
import com.syvafen.android.data.model.rental.agreement.Agreement
import com.syvafen.android.domain.rental.ConnectionMethod
import com.syvafen.android.system.worker.rental.AgreementWorker

class AgreementLogger : AbstractAgreementLogger<Agreement, ConnectionMethod> {

    override fun getRentalId(agreement: Agreement): Long = agreement.rentalId

    override fun getAgreementState(agreement: Agreement): Any? = agreement.state

    override fun getConnectionMethodTrackingValue(connectionMethod: ConnectionMethod): String = connectionMethod.toTrackingValue()

    constructor(context: Context, controller: Class<*>) : super(context, controller)

    constructor(worker: AgreementWorker) : super(worker)
}
