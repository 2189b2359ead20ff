/*
 * Runs AgreementInteriorInspectionDeserializer through a Gson instance on which it is the adapter
 * for InteriorInspection. It reads two payloads that carry the same kinds of data in different
 * layouts. Both must end up in one model: cleanliness tags, and the ratings that require them,
 * under cleanliness, and damage tags under damages, split by side. The flat layout's
 * front_damage_tags and back_damage_tags become frontDamages and backDamages.
 */
package com.syvafen.android.data.model.serialization

import android.app.Application
import com.syvafen.android.data.model.rental.agreement.InteriorInspection
import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The interior inspection comes nested (a "cleanliness" object) or flat (the tag lists at the top). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AgreementInteriorInspectionDeserializerTest {

    /**
     * The adapter is registered for this exact class, so Gson hands it every value whose target
     * type is InteriorInspection.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(InteriorInspection::class.java, AgreementInteriorInspectionDeserializer())
        .create()

    @Test
    fun readsTheNestedShape() {
        val inspection = gson.fromJson(
            """{"cleanliness": {"cleanliness_tags": [{"label": "Dust", "value": "dust"}],
                "ratings_requiring_cleanliness_tags": [0, 1]},
              "damages": {"front_damages": {"damage_tags": [{"label": "Scratch", "value": "scratch"}]}}}""",
            InteriorInspection::class.java
        )

        assertEquals("dust", inspection.cleanliness!!.cleanlinessTags!!.single().value)
        // The JSON key ratings_requiring_cleanliness_tags lands in
        // cleanlinessRatingsRequiringTags, with the numbers kept in order.
        assertEquals(listOf(0, 1), inspection.cleanliness!!.cleanlinessRatingsRequiringTags)
        // Damage tags are read through tags(), and each tag's JSON "value" comes back as tagValue.
        assertEquals("scratch", inspection.damages!!.frontDamages!!.tags()!!.single().tagValue)
    }

    @Test
    fun readsTheFlatShapeIntoFrontAndBack() {
        val inspection = gson.fromJson(
            """{"cleanliness_tags": [{"label": "Trash", "value": "trash"}], "ratings_requiring_cleanliness_tags": [2],
              "front_damage_tags": [{"label": "Stain", "value": "stain"}],
              "back_damage_tags": [{"label": "Tear", "value": "tear"}]}""",
            InteriorInspection::class.java
        )

        assertEquals("trash", inspection.cleanliness!!.cleanlinessTags!!.single().value)
        assertEquals(listOf(2), inspection.cleanliness!!.cleanlinessRatingsRequiringTags)
        assertEquals("stain", inspection.damages!!.frontDamages!!.tags()!!.single().tagValue)
        assertEquals("tear", inspection.damages!!.backDamages!!.tags()!!.single().tagValue)
    }
}
