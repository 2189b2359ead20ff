package com.raltatia.cobalt.model

import android.content.Context

/**
 * A screen that shows server-driven pages and runs the commands they send: open a url in itself
 * ([load]) or close ([finish]).
 */
interface CobaltBrowsable {
    fun requireContext(): Context
    fun load(url: String)
    fun finish()
}
