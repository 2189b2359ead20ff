package com.syvafen.android.utils

import android.content.Context
import android.text.format.DateFormat
import com.syvafen.android.data.model.payment.CardInfo
import com.stripe.android.model.CardParams
import com.stripe.android.model.DelicateCardDetailsApi
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * The card's expiry as month and two-digit year, in the order and with the separator of the
 * user's locale (for example 08/27).
 */
fun CardParams.getDisplayExpirationDate(context: Context): String {
    val locale = context.resources.configuration.locales[0]
    val pattern = DateFormat.getBestDateTimePattern(locale, "MMyy")
    val calendar = Calendar.getInstance().apply {
        clear()
        set(Calendar.YEAR, expYear)
        set(Calendar.MONTH, expMonth - 1)
        set(Calendar.DAY_OF_MONTH, 1)
    }
    return SimpleDateFormat(pattern, locale).format(calendar.time)
}

/**
 * The card as the app keeps it until it is sent to Stripe.
 */
@OptIn(DelicateCardDetailsApi::class)
fun CardParams.toCardInfo(): CardInfo = CardInfo(
    name = name,
    number = number,
    last4 = last4,
    expMonth = expMonth,
    expYears = expYear,
    cvc = cvc.orEmpty(),
    brand = brand.code
)
