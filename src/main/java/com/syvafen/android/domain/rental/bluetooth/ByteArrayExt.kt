package com.syvafen.android.domain.rental.bluetooth

/**
 * The text a box returns in a characteristic (trailing NULs dropped), or [default] for none.
 */
fun ByteArray?.asString(default: String): String {
    val text = this?.let { String(it, Charsets.UTF_8).trimEnd('\u0000').trim() }
    return if (text.isNullOrEmpty()) default else text
}
