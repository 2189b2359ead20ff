/*
 * Builds structured log entries for agreement events and sends them through Timber, passing a map
 * of context values with each message. Subclasses say how to read a rental id and a state from
 * their agreement type, and how to turn a connection method into a tracking string. Event methods
 * pass a request status ("success", "failure", "already_sent" or "invalid") and, for lock and
 * unlock, a connection method into one map builder. The rental-id overloads build a smaller map.
 * The controller name taken at construction fills both "tag" and "controller".
 */
package com.syvafen.android.domain.rental.agreement

import android.content.Context
import androidx.work.CoroutineWorker
import com.syvafen.android.domain.agreement.AgreementPostFailureManager
import com.raltatia.timber.Timber

abstract class AbstractAgreementLogger<T : Any?, C : Any?> {

    companion object

    private val context: Context
    private val controllerName: String
    protected abstract fun getRentalId(agreement: T): Long
    protected abstract fun getAgreementState(agreement: T): Any?
    protected abstract fun getConnectionMethodTrackingValue(connectionMethod: C): String

    /**
     * Keeps only the simple class name of the given controller class.
     */
    constructor(context: Context, controller: Class<*>) {
        this.context = context
        this.controllerName = controller.simpleName
    }

    /**
     * Takes the worker's application context and the simple name of its runtime class, so a worker
     * subclass is logged under its own name.
     */
    constructor(worker: CoroutineWorker) {
        this.context = worker.applicationContext
        this.controllerName = worker.javaClass.simpleName
    }

    /**
     * Rental-id overloads log only tag, controller and rental id, with no attempt count, agreement
     * state or request status.
     */
    fun i(message: String?, rentalId: Long) {
        Timber.i(message, getAgreementValues(rentalId))
    }

    fun i(message: String?, agreement: T) {
        Timber.i(message, getAgreementValues(agreement))
    }

    fun w(it: Throwable?, message: String?, rentalId: Long) {
        Timber.w(it, message, getAgreementValues(rentalId))
    }

    fun e(message: String?, rentalId: Long) {
        Timber.e(message, getAgreementValues(rentalId))
    }

    /**
     * Already-sent is logged at debug level, while the invalid case is logged at warning level.
     */
    fun onCheckinAlreadySent(agreement: T) {
        Timber.d("Post Checkin", getAgreementValues("already_sent", agreement))
    }

    fun onCheckinInvalid(agreement: T) {
        Timber.w("Post Checkin", getAgreementValues("invalid", agreement))
    }

    fun onCheckoutAlreadySent(agreement: T) {
        Timber.d("Post Checkout", getAgreementValues("already_sent", agreement))
    }

    fun onCheckoutInvalid(agreement: T) {
        Timber.w("Post Checkout", getAgreementValues("invalid", agreement))
    }

    /**
     * Success and failure of the background post share one message and differ only by
     * request_status.
     */
    fun onPostSuccess(agreement: T) {
        Timber.i("Download in background", getAgreementValues("success", agreement))
    }

    fun onPostFail(agreement: T, it: Throwable?) {
        Timber.e(it, "Download in background", getAgreementValues("failure", agreement))
    }

    fun onUnlockSuccess(agreement: T, connectionMethod: C) {
        Timber.i("Unlock", getAgreementValues("success", agreement, connectionMethod))
    }

    fun onUnlockError(agreement: T, it: Throwable?, connectionMethod: C) {
        Timber.e(it, "Unlock", getAgreementValues("failure", agreement, connectionMethod))
    }

    fun onLockSuccess(agreement: T, connectionMethod: C) {
        Timber.i("Lock", getAgreementValues("success", agreement, connectionMethod))
    }

    fun onLockError(agreement: T, it: Throwable?, connectionMethod: C) {
        Timber.e(it, "Lock", getAgreementValues("failure", agreement, connectionMethod))
    }

    /**
     * Shorter overloads pass null for whichever of request status and connection method is
     * missing.
     */
    private fun getAgreementValues(agreement: T) =
        getAgreementValues(null, agreement, null)

    private fun getAgreementValues(requestStatus: String?, agreement: T) =
        getAgreementValues(requestStatus, agreement, null)

    /**
     * Reads the failure count for the rental on every call. connection_method stays null unless a
     * method is passed; for example, onLockSuccess(a, BLUETOOTH) through AgreementLogger maps it
     * to "bluetooth".
     */
    private fun getAgreementValues(requestStatus: String?, agreement: T, connectionMethod: C?): Map<String, Any?> {
        val rentalId = getRentalId(agreement)
        val agreementState = getAgreementState(agreement)
        return mapOf(
            "attempt_count" to AgreementPostFailureManager.getFailureCount(context, rentalId),
            "tag" to controllerName,
            "controller" to controllerName,
            "rental_id" to rentalId,
            "agreement_state" to agreementState,
            "agreement_data" to agreement,
            "request_status" to requestStatus,
            "connection_method" to connectionMethod?.let { getConnectionMethodTrackingValue(it) },
        )
    }

    /**
     * Needs no agreement object, so it can be used when only the rental id is known.
     */
    private fun getAgreementValues(rentalId: Long) =
        mapOf(
            "tag" to controllerName,
            "controller" to controllerName,
            "rental_id" to rentalId,
        )
}
