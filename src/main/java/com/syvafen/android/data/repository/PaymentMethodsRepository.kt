/*
 * Remembers the last payment method picked, in the private "payment_methods" preferences. The key
 * has the session's user id appended, so each user on the device keeps a separate entry.
 */
package com.syvafen.android.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.syvafen.android.domain.payment.PaymentMethodType
import com.syvafen.android.manager.SessionManager

class PaymentMethodsRepository(context: Context) : AbstractRepository(context) {

    private val sharedPreferencesCreditCard = context.getSharedPreferences("payment_methods", Context.MODE_PRIVATE)
    /**
     * The user id is read once, when the repository is constructed, and every later read and write
     * uses that value.
     */
    private val userId = SessionManager.getInstance().userId

    fun getLastPaymentMethod(): PaymentMethodType? =
        sharedPreferencesCreditCard.getString(LAST_PAYMENT_KEY + userId, null)
            ?.let { value ->  try {
                // The stored text is matched against the exact enum name first, then upper-cased,
                // so a lower-case value still finds an upper-case constant. If neither matches,
                // the second valueOf throws.
                PaymentMethodType.valueOf(value)
            } catch (throwable: Throwable) {
                PaymentMethodType.valueOf(value.uppercase())
            }
        }

    fun saveLastPaymentMethod(paymentMethod: PaymentMethodType) {
        val sharedPreferencesEditor = sharedPreferencesCreditCard.edit()
        sharedPreferencesEditor.putString(LAST_PAYMENT_KEY + userId, paymentMethod.toString())
        // apply writes the preferences to disk asynchronously, and the new value is visible to
        // reads at once.
        sharedPreferencesEditor.apply()
    }

    companion object {
        private const val LAST_PAYMENT_KEY = "last_payment_method"
    }
}
