package com.syvafen.android.data.model.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.syvafen.android.data.model.form.StepName
import java.lang.reflect.Type

/**
 * A form step's step_name, a string on the wire, read as the registered [StepName] of that name
 * (an unknown name as [StepName.Unknown]), as [StepName.create] gives it.
 */
class StepNameDeserializer : JsonDeserializer<StepName> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): StepName =
        StepName.create(json.asString)
}
