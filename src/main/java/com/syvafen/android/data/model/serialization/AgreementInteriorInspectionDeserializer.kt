/*
 * Converts InteriorInspection to and from JSON, and accepts two input shapes. Serialization builds
 * a fresh Gson with the file and URI adapter factories and writes the object's fields as a tree.
 * Deserialization checks for a "cleanliness" key. If it is present, the nested cleanliness,
 * damages and intro objects are read with a Gson from the repository's shared builder. If it is
 * absent, flat tag lists are regrouped into the same nested structure through the caller's
 * context.
 */
package com.syvafen.android.data.model.serialization

import com.syvafen.android.data.model.rental.agreement.BackDamages
import com.syvafen.android.data.model.rental.agreement.CleanlinessInspection
import com.syvafen.android.data.model.rental.agreement.CleanlinessTag
import com.syvafen.android.data.model.rental.agreement.DamagesInspection
import com.syvafen.android.data.model.rental.agreement.DamagesTag
import com.syvafen.android.data.model.rental.agreement.FrontDamages
import com.syvafen.android.data.model.rental.agreement.InteriorInspection
import com.syvafen.android.data.network.FileTypeAdapterFactory
import com.syvafen.android.data.network.UriTypeAdapterFactory
import com.syvafen.android.data.repository.AbstractRepository
import com.raltatia.cobalt.model.SectionList
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

class AgreementInteriorInspectionDeserializer : JsonDeserializer<InteriorInspection>, JsonSerializer<InteriorInspection> {

    /**
     * Uses a separate Gson that lacks this adapter, so the fields are written reflectively instead
     * of re-entering this serializer; a null src gives JsonNull.
     */
    override fun serialize(src: InteriorInspection?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement =
        GsonBuilder().apply {
            registerTypeAdapterFactory(FileTypeAdapterFactory())
            registerTypeAdapterFactory(UriTypeAdapterFactory())
        }.create().toJsonTree(src)

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext): InteriorInspection? {
        // A null element yields null instead of an inspection.
        if (json == null) return null

        // asJsonObject throws IllegalStateException if the element is an array or primitive, so
        // both branches assume an object.
        val jsonObject = json.asJsonObject

        when {
            jsonObject.has("cleanliness") -> {
                // A missing "damages" or "intro" key passes a null element to fromJson, which
                // returns null for that part rather than failing.
                val gson = AbstractRepository.getGsonBuilder().apply {
                    registerTypeAdapterFactory(FileTypeAdapterFactory())
                    registerTypeAdapterFactory(UriTypeAdapterFactory())
                }.create()

                val cleanliness = gson.fromJson(jsonObject.get("cleanliness"), CleanlinessInspection::class.java)
                val damages = gson.fromJson(jsonObject.get("damages"), DamagesInspection::class.java)
                val intro = gson.fromJson(jsonObject.get("intro"), SectionList::class.java)

                return InteriorInspection(cleanliness, damages, intro)
            }

            else -> {
                // TypeTokens keep the generic element types that are erased at runtime, so the
                // context builds lists of CleanlinessTag or DamagesTag rather than untyped maps or
                // doubles.
                val intType = object : TypeToken<ArrayList<Int>>() {}.type
                val cleanlinessType = object : TypeToken<ArrayList<CleanlinessTag>>() {}.type
                val damagesType = object : TypeToken<ArrayList<DamagesTag>>() {}.type

                // Flat input such as
                // {"cleanliness_tags":[…],"ratings_requiring_cleanliness_tags":[1,2],"back_damage_tags":[…],"front_damage_tags":[…],"intro":{…}}
                // is regrouped into one CleanlinessInspection and one DamagesInspection with back
                // and front parts; decoding through the context applies any adapters registered on
                // the calling Gson.
                val interiorInspection =
                    InteriorInspection(
                        CleanlinessInspection(
                            cleanliness_tags = context.deserialize<ArrayList<CleanlinessTag>>(
                                jsonObject.get("cleanliness_tags"),
                                cleanlinessType
                            ),
                            ratings_requiring_cleanliness_tags = context.deserialize<ArrayList<Int>>(
                                jsonObject.get("ratings_requiring_cleanliness_tags"),
                                intType
                            )
                        ),
                        DamagesInspection(
                            back_damages = BackDamages(
                                damageTags = context.deserialize<ArrayList<DamagesTag>>(
                                    jsonObject.get("back_damage_tags"),
                                    damagesType
                                )
                            ),
                            front_damages = FrontDamages(
                                damages_tags = context.deserialize<ArrayList<DamagesTag>>(
                                    jsonObject.get("front_damage_tags"),
                                    damagesType
                                )
                            )
                        ),
                        intro = context.deserialize<SectionList>(jsonObject.get("intro"), SectionList::class.java)
                    )
                return interiorInspection
            }
        }
    }
}
