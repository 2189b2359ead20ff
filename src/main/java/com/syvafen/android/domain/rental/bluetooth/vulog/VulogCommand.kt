package com.syvafen.android.domain.rental.bluetooth.vulog

/**
 * A command to the Vulog box, named by its category and frame ids; it carries no data.
 */
data class VulogCommand(
    val categoryId: Byte,
    val frameId: Byte
)
