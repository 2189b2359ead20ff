/*
 * Parses a CharSequence as HTML into a Spanned in legacy mode; null is parsed as empty text.
 */
package com.raltatia.cobalt.presentation.view.ext

import android.text.Spanned
import androidx.core.text.HtmlCompat

//*************
// HTML from String extension
//*************
internal fun CharSequence?.asHtml(): Spanned {
    return HtmlCompat.fromHtml(this?.toString().orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY)
}
