package com.syvafen.android.data.model.rental.agreement

import android.os.Parcel

/**
 * The agreement steps are written field by field with [Parcel.writeValue], which records each
 * value's kind (null, number, text, list, parcelable, serializable), and read back in the same
 * order with [readValueAs]. Sets are written as lists, since writeValue would otherwise store them
 * as serializable.
 */
internal fun Parcel.writeValues(vararg values: Any?) {
    values.forEach { value -> writeValue(if (value is Set<*>) ArrayList(value) else value) }
}

@Suppress("UNCHECKED_CAST", "DEPRECATION")
internal fun <T> Parcel.readValueAs(): T = readValue(Agreement::class.java.classLoader) as T

internal fun <T> Parcel.readHashSet(): HashSet<T>? = readValueAs<ArrayList<T>?>()?.let { HashSet(it) }
