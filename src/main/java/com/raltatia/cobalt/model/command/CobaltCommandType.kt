/*
 * Lists the Cobalt command kinds, each linking a JSON name to the class that implements it.
 */
package com.raltatia.cobalt.model.command

import com.google.gson.annotations.SerializedName
import kotlin.reflect.KClass

enum class CobaltCommandType(private val itemClass: KClass<out CobaltCommand>): CommandType {
    @SerializedName(value = "open")
    OPEN(OpenCobaltCommand::class),
    @SerializedName(value = "close")
    CLOSE(CloseCobaltCommand::class),
    @SerializedName(value = "alert")
    ALERT(AlertCobaltCommand::class);

    /**
     * Returns the Kotlin constant name, e.g. "OPEN", not the lowercase JSON name "open".
     */
    override fun getName(): String = this.name

    override fun getItemClass(): KClass<out CobaltCommand> = this.itemClass
}
