/*
 * Turns a FormStep into a JSON tree with a new Gson from AbstractRepository.getGsonBuilder(),
 * ignoring the passed type and context.
 */
package com.syvafen.android.data.model.serialization

import com.syvafen.android.data.model.form.FormStep
import com.syvafen.android.data.repository.AbstractRepository
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Serializer for [FormStep]
 */
class FormStepSerializer : JsonSerializer<FormStep> {
    override fun serialize(step: FormStep?, type: Type?, context: JsonSerializationContext?): JsonElement {
        // A null step gives a JSON null tree.
        return AbstractRepository.getGsonBuilder()
            .create()
            .toJsonTree(step)
    }
}
