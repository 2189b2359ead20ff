/*
 * Checks that SpannedUtils.replaceArrowIcon renders its HTML text and puts one ImageSpan exactly
 * over the arrow character. Text without an arrow gets no span.
 */
package com.syvafen.android.utils

import android.app.Application
import android.text.style.ImageSpan
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// The tests run in a plain Application.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SpannedUtilsTest {

    private val context: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun arrowBecomesAnIconAtItsPlaceInTheRenderedText() {
        // The bold tags are rendered away, so the plain string below has no markup.
        val spanned = SpannedUtils.replaceArrowIcon(context, "See <b>all</b> the cars →")

        assertEquals("See all the cars →", spanned.toString())
        val icons = spanned.getSpans(0, spanned.length, ImageSpan::class.java)
        assertEquals(1, icons.size)
        // The arrow is the last character, so the span starts at its index and ends at the text's
        // length.
        assertEquals(spanned.toString().indexOf('→'), spanned.getSpanStart(icons[0]))
        assertEquals(spanned.length, spanned.getSpanEnd(icons[0]))

        val plain = SpannedUtils.replaceArrowIcon(context, "No arrow here")
        assertTrue(plain.getSpans(0, plain.length, ImageSpan::class.java).isEmpty())
    }
}
