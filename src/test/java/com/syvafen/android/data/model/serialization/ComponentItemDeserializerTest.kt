/*
 * Feeds single JSON objects to ComponentItemDeserializer through Gson and checks which
 * ComponentItem subclass, if any, comes back. The upper-case BASIC in the first test yields a
 * BasicItem, so the type lookup must ignore case. The second test expects null, not an exception,
 * for an unknown type or a missing one.
 */
package com.syvafen.android.data.model.serialization

import android.app.Application
import com.raltatia.cobalt.model.BasicItem
import com.raltatia.cobalt.model.ComponentItem
import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A server-driven item is read as the class its "type" names; an unknown or missing type gives none. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ComponentItemDeserializerTest {

    private val gson = GsonBuilder().registerTypeAdapter(ComponentItem::class.java, ComponentItemDeserializer()).create()

    private fun item(json: String): ComponentItem? = gson.fromJson(json, ComponentItem::class.java)

    @Test
    fun theTypeChoosesTheItemClassWhateverItsCase() {
        // If another subclass comes back, this cast throws ClassCastException and the test fails.
        val item = item("""{"type": "BASIC", "title": "Your car", "url": "/cars/1"}""") as BasicItem

        assertEquals("Your car", item.title)
        assertEquals("/cars/1", item.url)
    }

    @Test
    fun anUnknownOrMissingTypeGivesNoItem() {
        assertNull(item("""{"type": "hologram", "title": "x"}"""))
        assertNull(item("""{"title": "x"}"""))
    }
}
