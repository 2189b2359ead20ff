/*
 * Builds styled Spannable text in which chosen substrings become underline-free links.
 * buildTermsOfService fills a format string with a link label and links that label to the terms
 * URL. buildSpanWithUrl links each given substring of a displayed text to its own URL and attaches
 * the optional callbacks. Both apply the same body text appearance and subdued colour.
 */
package com.syvafen.android.utils

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.common.URLSpanNoUnderline

object SpannableUtils {

    @JvmStatic
    fun buildTermsOfService(@StringRes text: Int, context: Context): Spannable {
        val link = context.getString(R.string.session_agree_terms_of_service)
        val finalText = context.getString(text, link)
        val spanUrl = URLSpanNoUnderline(URLUtils.getGetaroundUrl(context, R.string.path_terms))
        return SpannableStringBuilder(finalText).apply {
            setSpan(TextAppearanceSpan(context, R.style.TextAppearance_Cobalt_Body_Medium), 0, finalText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_subdued)), 0, finalText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(spanUrl, finalText.indexOf(link), finalText.indexOf(link) + link.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    @JvmStatic
    fun buildSpanWithUrl(
        context: Context,
        displayedText: String,
        urlData: Map<String, String>,
        urlSpanCallBack: URLSpanNoUnderline.URLSpanCallBack?,
        analyticsCallback: URLSpanNoUnderline.AnalyticsCallback?
    ): Spannable {

        // The trailing space sits after every index taken from displayedText, so no span covers
        // it.
        return SpannableStringBuilder("$displayedText ")
            .apply {
                // Each key is the text to find and each value is its URL. Only the first
                // occurrence of each key gets spans.
                urlData.forEach { (text, url) ->
                    val spanUrl = URLSpanNoUnderline(url)
                    spanUrl.setUrlSpanCallBack(urlSpanCallBack)
                    spanUrl.analyticsCallback = analyticsCallback

                    // Keys that don't appear in displayedText are skipped without adding any span.
                    if (displayedText.indexOf(text) != -1) {
                        setSpan(TextAppearanceSpan(context, R.style.TextAppearance_Cobalt_Body_Medium), displayedText.indexOf(text), displayedText.indexOf(text) + text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_subdued)), displayedText.indexOf(text), displayedText.indexOf(text) + text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        setSpan(spanUrl, displayedText.indexOf(text), displayedText.indexOf(text) + text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
    }
}
