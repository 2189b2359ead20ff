/*
 * Returns the first run of the given number of consecutive digits, e.g. 6 on "code 1234567" yields
 * "123456", or null when there is none.
 */
package com.syvafen.android.presentation.registration

import java.util.regex.Pattern

class SmsParser() {

    companion object {
        fun parse(message: String, digits: Int): String? {
            val pattern = Pattern.compile("\\d{$digits}")
            val matcher = pattern.matcher(message)
            var otp: String? = null
            if (matcher.find()) {
                otp = matcher.group(0)
            }
            return otp
        }
    }
}
