/*
 * Null-tolerant helpers that find a filter by identifier and return the value of its first
 * selected entry, or null.
 */
package com.syvafen.android.data.model.order

fun List<OrderFilter>?.findByIdentifier(identifier: String): OrderFilter? =
    this?.firstOrNull { it.identifier == identifier }

fun OrderFilter?.getSelectedValue(): String? = this?.let { filter ->
    filter.values?.firstOrNull { it.selected }
}?.value

fun List<OrderFilter>?.selectedValueOf(identifier: String): String? = findByIdentifier(identifier).getSelectedValue()
