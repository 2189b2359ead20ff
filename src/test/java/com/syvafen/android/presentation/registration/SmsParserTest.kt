package com.syvafen.android.presentation.registration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The phone verification step reads the code out of the SMS with SmsParser. */
class SmsParserTest {

    @Test
    fun takesTheFirstRunOfTheAskedDigits() {
        assertEquals("4821", SmsParser.parse("Your code is 4821. It expires in 10 minutes.", 4))
        // Inside a longer run the first digits are taken, and a shorter run before it is skipped.
        assertEquals("1234", SmsParser.parse("Step 2: code 123456", 4))
    }

    @Test
    fun noCodeWhenNoRunIsLongEnough() {
        assertNull(SmsParser.parse("Code 12 3", 4))
        assertNull(SmsParser.parse("", 4))
    }
}
