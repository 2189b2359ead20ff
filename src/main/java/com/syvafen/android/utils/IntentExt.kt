package com.syvafen.android.utils

import android.content.Intent

/**
 * The long extra under [name], or null when the intent carries none.
 */
fun Intent.getLongExtraOrNull(name: String): Long? =
    if (hasExtra(name)) getLongExtra(name, 0L) else null
