package com.raltatia.cobalt.utils

/**
 * The first key mapped to [value], or null when no key is.
 */
fun <K, V> Map<K, V>.findFirstKeyWithValueOrNull(value: V?): K? =
    entries.firstOrNull { it.value == value }?.key
