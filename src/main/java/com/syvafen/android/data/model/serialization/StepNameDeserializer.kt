package com.syvafen.android.data.model.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.syvafen.android.data.model.form.StepName
import java.lang.reflect.Type

/**
 * Deserializer for [StepName] (a form step's "step_name", e.g. "phone_number"): the shared instance
 * of a known name, an [StepName.Unknown] for any other (StepName.create). StepName is a sealed class,
 * which Gson cannot build by itself.
 */
class StepNameDeserializer : JsonDeserializer<StepName> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): StepName? =
        if (json.isJsonNull) null else StepName.create(json.asString)
}
