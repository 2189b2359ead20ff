/*
 * Decodes a Command by matching the JSON "type" string against the CommandType groups given to the
 * constructor, then reads the element as the matched type's item class with the shared repository
 * Gson. A missing or unmatched type yields null.
 */
package com.syvafen.android.data.model.serialization

import com.syvafen.android.data.repository.AbstractRepository
import com.raltatia.cobalt.model.command.Command
import com.raltatia.cobalt.model.command.CommandType
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type
import java.util.Locale

/**
 * Several arrays of types can be passed; they are searched in the order given.
 */
class CommandDeserializer(private vararg val commandTypes: Array<CommandType>) :
    JsonDeserializer<Command<*>> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Command<*>? {
        val gson = AbstractRepository.getGsonBuilder().create()
        val typeName = json.asJsonObject.get("type")?.asString ?: return null
        val type = findCommandType(commandTypes, typeName) ?: return null
        return gson.fromJson(json, type.getItemClass().java)
    }

    /**
     * flatten keeps argument order, so on a duplicate name the earlier array wins; the input is
     * upper-cased first, so "open" matches a type named "OPEN".
     */
    private fun findCommandType(
        array: Array<out Array<CommandType>>,
        value: String
    ) = array.flatten().firstOrNull { it.getName() == value.uppercase(Locale.ENGLISH) }
}
