/*
 * Writes a StepName as a JSON string holding its toString() text.
 */
package com.syvafen.android.data.model.serialization

import com.syvafen.android.data.model.form.StepName
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Serializer for [StepName]
 */
class StepNameSerializer : JsonSerializer<StepName> {
    override fun serialize(
        name: StepName?,
        type: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // Without a context this throws IllegalStateException; a null name becomes the string
        // "null".
        return context?.serialize(name.toString()) ?: throw IllegalStateException()
    }
}
