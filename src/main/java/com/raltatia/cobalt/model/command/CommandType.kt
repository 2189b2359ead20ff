/*
 * Describes a command kind by a name and its implementing Command class.
 */
package com.raltatia.cobalt.model.command

import kotlin.reflect.KClass

interface CommandType {
    fun getName(): String
    fun getItemClass(): KClass<out Command<*>>
}
