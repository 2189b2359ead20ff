/*
 * Command whose action is run against a CobaltBrowsable.
 */
package com.raltatia.cobalt.model.command

import com.raltatia.cobalt.model.CobaltBrowsable

interface CobaltCommand: Command<CobaltCommandType> {
    fun execute(cobaltBrowsable: CobaltBrowsable)
}
