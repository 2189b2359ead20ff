/*
 * Maps a JSON object to the Transition subclass named by its type field. The text is matched to a
 * Transition.Type constant, and the whole object is then mapped into that constant's itemClass by
 * a Gson from AbstractRepository.
 */
package com.syvafen.android.data.model.serialization

import android.annotation.SuppressLint
import com.syvafen.android.data.repository.AbstractRepository
import com.raltatia.cobalt.model.statemachine.transition.Transition
import com.raltatia.timber.Timber
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.Locale

/**
 * Deserializer for [Transition]
 */
class TransitionDeserializer : JsonDeserializer<Transition> {

    @SuppressLint("NewApi")
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Transition? {
        val gson = AbstractRepository.getGsonBuilder()
            .create()
        val jsonObject = json.asJsonObject
        // A missing type key yields null.
        val name = jsonObject["type"]?.asString ?: return null
        return (findType(name)?.itemClass?.java)?.let { gson.fromJson(json, it) }
    }

    private fun findType(name: String): Transition.Type? {
        return try {
            // Uppercasing with Locale.ENGLISH makes "abc" match ABC on any device locale; an
            // unknown name is logged and also yields null.
            Transition.Type.valueOf(name.uppercase(Locale.ENGLISH))
        } catch (ex: IllegalArgumentException) {
            Timber.e(ex, "findType ${ex.message}")
            null
        }
    }
}
