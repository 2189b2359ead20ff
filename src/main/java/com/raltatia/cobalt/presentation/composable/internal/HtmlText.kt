/*
 * Converts an HTML string into an annotated string whose link spans carry underline styling and a
 * click handler, redoing this only when its inputs change. It then draws the result with an
 * ordinary Text, so the usual colour, style and line options still apply.
 */
package com.raltatia.cobalt.presentation.composable.internal

import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow

/**
 * Text given as HTML: its styling is kept and its links are clickable. A clicked link goes to
 * [linkClickListener] first; unless it answers true (handled), the link is opened through the
 * LocalUriHandler of the composition.
 */
@Composable
fun HtmlText(
    modifier: Modifier = Modifier,
    text: String,
    color: Color = Color.Unspecified,
    linkColor: Color = Color.Unspecified,
    textAlign: TextAlign? = null,
    style: TextStyle = LocalTextStyle.current,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    onTextLayout: (TextLayoutResult) -> Unit = {},
    linkClickListener: ((String) -> Boolean)? = null,
) {
    val uriHandler = LocalUriHandler.current
    // The keys cover every value the lambda captures; leaving linkClickListener or uriHandler out
    // would keep an old listener or handler inside the cached string. A caller passing a new
    // listener lambda on each recomposition makes the HTML be parsed again each time.
    val annotated = remember(text, linkColor, linkClickListener, uriHandler) {
        AnnotatedString.fromHtml(
            htmlString = text,
            linkStyles = TextLinkStyles(
                style = SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline),
            ),
            linkInteractionListener = { link ->
                val url = (link as? LinkAnnotation.Url)?.url
                if (url != null && linkClickListener?.invoke(url) != true) {
                    // Only url links get here; other link annotations do nothing. With a null
                    // listener, invoke gives null, which is not true, so the link opens; a
                    // listener returning false also lets it open.
                    uriHandler.openUri(url)
                }
            },
        )
    }
    // onTextLayout is passed on so callers can still read the laid-out lines, for example to
    // detect overflow past maxLines.
    Text(
        text = annotated,
        modifier = modifier,
        color = color,
        textAlign = textAlign,
        style = style,
        maxLines = maxLines,
        overflow = overflow,
        onTextLayout = onTextLayout,
    )
}
