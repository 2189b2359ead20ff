/*
 * Builds styled Spannable text in which one label inside a longer string becomes a clickable,
 * underline-free link. buildTermsOfService formats a string resource around the terms label and
 * links that label to a site path. buildSpanWithAppendUrl joins the text and the label with a
 * space, then hands off to buildSpanWithUrl. buildSpanWithUrl adds a trailing space, styles the
 * whole text and links the label.
 */
package com.syvafen.android.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.view.URLSpanNoUnderline;

public final class SpannableUtils {

    public static Spannable buildTermsOfService(int formatId, Context context) {
        final String termsOfService = context.getString(R.string.register_terms_and_services);
        String termsOfServiceTxt = context.getString(formatId, termsOfService);
        URLSpanNoUnderline urlSpan = new URLSpanNoUnderline(URLUtils.getSyvafenUrl(context, R.string.url_path_terms_of_service));
        Spannable spannable = new SpannableStringBuilder(termsOfServiceTxt);
        spannable.setSpan(new TextAppearanceSpan(context, R.style.TextAppearance_P1_Regular),
                0, termsOfServiceTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Only the first occurrence of the label is linked, so a copy of the same word earlier in
        // the format text would take the link.
        spannable.setSpan(urlSpan, termsOfServiceTxt.indexOf(termsOfService),
                termsOfServiceTxt.indexOf(termsOfService) + termsOfService.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static Spannable buildSpanWithAppendUrl(@NonNull String textToDisplay,
                                                   @NonNull String colorText, @NonNull String url, @NonNull Context context,
                                                   @NonNull URLSpanNoUnderline.URLSpanCallBack callback) {
        // For example, "Read" with colorText "more" becomes "Read more" here, and then "Read more
        // " in buildSpanWithUrl.
        StringBuilder stringBuilder = new StringBuilder(textToDisplay).append(" ").append(colorText);
        return buildSpanWithUrl(stringBuilder.toString(), colorText, url, context, callback);
    }

    public static Spannable buildSpanWithUrl(@NonNull String textToDisplay,
                                             @NonNull String colorText, @NonNull String url, @NonNull Context context,
                                             @NonNull URLSpanNoUnderline.URLSpanCallBack callback) {
        // The added space gives the text a final character that lies outside the link range.
        textToDisplay += " ";
        URLSpanNoUnderline urlSpanNoUnderline = new URLSpanNoUnderline(url);
        urlSpanNoUnderline.setURLSpanCallBack(callback);

        Spannable spannable = new SpannableStringBuilder(textToDisplay);
        TextAppearanceSpan span = new TextAppearanceSpan(context, R.style.TextAppearance_TS_Flat_Yellow_Bold);
        spannable.setSpan(span, 0, textToDisplay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The link covers only the first match of colorText, so with the appended form it lands on
        // the appended copy only if colorText does not already appear in the leading text.
        spannable.setSpan(urlSpanNoUnderline, textToDisplay.indexOf(colorText),
                textToDisplay.indexOf(colorText) + colorText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Applies a separate text appearance span to the trailing space.
        spannable.setSpan(new TextAppearanceSpan(context, R.style.TextAppearance_TS_Flat_Yellow_Bold),
                textToDisplay.length() - 1, textToDisplay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }
}
