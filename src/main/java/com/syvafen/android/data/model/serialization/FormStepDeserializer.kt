/*
 * Turns a JSON object into a FormStep in two passes. First the whole object is mapped with a Gson
 * from AbstractRepository. Then, when a custom_data key is present, that value is mapped again
 * into the StepSettings class chosen by the step_name text, and the result replaces the step's
 * settings.
 */
package com.syvafen.android.data.model.serialization

import android.annotation.SuppressLint
import com.syvafen.android.data.model.form.FormStep
import com.syvafen.android.data.model.form.StepSettings
import com.syvafen.android.data.repository.AbstractRepository
import com.raltatia.timber.Timber
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.Locale

/**
 * Deserializer for [FormStep]
 */
class FormStepDeserializer : JsonDeserializer<FormStep> {

    @SuppressLint("NewApi")
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): FormStep? {
        val gson = AbstractRepository.getGsonBuilderWithoutFormStep()
            .create()
        val jsonObject = json.asJsonObject
        // An object without a step_name key yields null instead of a step.
        val name = jsonObject[KEY_STEP_NAME]?.asString ?: return null
        val step = gson.fromJson(json, FormStep::class.java)
        if (jsonObject.has(KEY_CUSTOM_DATA)) {
            // The settings are overwritten even when no class matches the name, so in that case
            // they become null.
            step.settings = settingsDeserialize(
                gson,
                name,
                jsonObject[KEY_CUSTOM_DATA]
            )
        }
        return step
    }

    @SuppressLint("NewApi")
    private fun settingsDeserialize(gson: Gson, name: String, json: JsonElement?): StepSettings? {
        // The concrete settings class is the itemClass of the Type constant matching the name;
        // with no match the chain stops and returns null.
        return findType(name)
            ?.itemClass
            ?.java
            ?.let { gson.fromJson<StepSettings>(json, it) }
    }

    private fun findType(name: String): StepSettings.Type? {
        return try {
            // Uppercasing with Locale.ENGLISH keeps the match independent of the device locale, so
            // "abc" always looks up ABC.
            StepSettings.Type.valueOf(name.uppercase(Locale.ENGLISH))
        } catch (ex: IllegalArgumentException) {
            Timber.e(ex, "findType ${ex.message}")
            null
        }
    }

    private companion object {
        const val KEY_STEP_NAME = "step_name"
        const val KEY_CUSTOM_DATA = "custom_data"
    }
}
