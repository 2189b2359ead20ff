/*
 * Builds Spanned text with inline drawables. replaceArrowIcon parses HTML and draws an arrow icon
 * over the first arrow character of the result. spannableSyvafenOpen formats a string around a
 * highlight phrase and adds two spaces after the phrase. It styles the phrase plus the first space
 * and draws an icon in place of the second space.
 */
package com.syvafen.android.utils

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.TextAppearanceSpan
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import com.zalnorex.voiturelib.R
import com.syvafen.android.util.CenteredImageSpan
import com.raltatia.cobalt.presentation.view.ext.asHtml

object SpannedUtils {
    @JvmStatic
    fun replaceArrowIcon(context: Context, html: String?): Spanned =
        SpannableString(html.asHtml()).apply {
            // The check is made on the raw HTML, so null or arrow-free input returns the parsed
            // text with no icon.
            if (html == null || !html.contains("→")) return@apply
            val finalText = toString()
            // The index is taken in the parsed text, not the HTML. Only the first arrow is
            // replaced, and the one-character span lets the icon take its place.
            val start = finalText.indexOf("→")
            setSpan(
                    CenteredImageSpan(context, R.drawable.ic_arrow_right_16),
                    start,
                    start + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

    @JvmStatic
    fun spannableSyvafenOpen(
        context: Context,
        @StringRes text: Int,
        @StyleRes normalTextStyle: Int = R.style.TextAppearance_Cobalt_Body_Medium,
        @StyleRes highlightTextStyle: Int = R.style.TextAppearance_Cobalt_Label_Medium
    ): SpannableString {

        val openAllerText = context.getString(R.string.open_info_alert_highlight)
        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_syvafen_open_aller)!!
        // A drawable's bounds start empty, so without this the ImageSpan would draw nothing.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)

        val finalText = context.getString(text, openAllerText)
        // replace pads every occurrence of the phrase, but the spans below only use the first.
        val modifiedText = finalText.replace(openAllerText, "$openAllerText  ")


        return SpannableString(modifiedText)
            .apply {
                setSpan(TextAppearanceSpan(context, normalTextStyle), 0, modifiedText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_subdued)), 0, modifiedText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Example: the phrase "Open" at index 10 gets highlighted over 10 to 15, and the
                // icon replaces the character at 15 to 16.
                setSpan(
                    TextAppearanceSpan(context, highlightTextStyle),
                    modifiedText.indexOf(openAllerText),
                    modifiedText.indexOf(openAllerText) + openAllerText.length + 1, // +1 to take the space
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(ImageSpan(drawable,  ImageSpan.ALIGN_BASELINE),
                    modifiedText.indexOf(openAllerText) + openAllerText.length + 1, // +1 to take the space
                    modifiedText.indexOf(openAllerText) + openAllerText.length + 2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
    }
}
