package com.syvafen.android.presentation.rental.agreement.common.fuel.composable

/**
 * Scales SVG path data drawn in a viewport to a size: every x coordinate is multiplied by [scaleX]
 * and every y coordinate by [scaleY]. Commands take coordinate pairs (M, L, C, S, Q, T, in either
 * case) or one coordinate (H: x, V: y); Z takes none. Arcs (A) are not handled: their flags and
 * radii are not coordinates.
 */
internal fun resize(pathData: String, scaleX: Float, scaleY: Float): String {
    val tokens = Regex("[A-Za-z]|-?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?").findAll(pathData).map { it.value }
    val out = StringBuilder()
    var command = 'M'
    var index = 0
    for (token in tokens) {
        if (token[0].isLetter()) {
            command = token[0]
            index = 0
            out.append(token)
            continue
        }
        val value = token.toFloat()
        val scaled = when (command.uppercaseChar()) {
            'H' -> value * scaleX
            'V' -> value * scaleY
            else -> if (index % 2 == 0) value * scaleX else value * scaleY
        }
        if (index > 0) out.append(if (command.uppercaseChar() in "HV" || index % 2 == 0) ' ' else ',')
        out.append(scaled)
        index++
    }
    return out.toString()
}
