/*
 * Converts dates to and from text with one fixed ISO 8601 pattern that ends in a numeric zone
 * offset, such as +0200.
 */
package com.syvafen.android.system.worker.rental

import android.annotation.SuppressLint
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// ISO8601 (normalized version)
@SuppressLint("SimpleDateFormat")
internal fun formatISO8601(date: Date) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).format(date)

/**
 * Throws ParseException when the text does not match that pattern.
 */
@SuppressLint("SimpleDateFormat")
@Throws(ParseException::class)
internal fun parseISO8601(date: String) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).parse(date)
