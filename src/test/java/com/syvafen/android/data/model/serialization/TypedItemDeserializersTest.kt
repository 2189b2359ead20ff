/*
 * Checks two type-keyed deserializers on one Gson: CommandDeserializer, given the
 * CobaltCommandType values as the types it may match, and BigInfoCardDeserializer. Each object's
 * type string selects the class to read. A type outside the known set, or no type at all, gives
 * null instead of an exception.
 */
package com.syvafen.android.data.model.serialization

import android.app.Application
import com.raltatia.cobalt.model.BasicBigInfoCard
import com.raltatia.cobalt.model.BigInfoCardItem
import com.raltatia.cobalt.model.command.AlertCobaltCommand
import com.raltatia.cobalt.model.command.CloseCobaltCommand
import com.raltatia.cobalt.model.command.CobaltCommandType
import com.raltatia.cobalt.model.command.Command
import com.raltatia.cobalt.model.command.CommandType
import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Commands and big info cards are read as the class their "type" names; an unknown type gives none. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TypedItemDeserializersTest {

    private val gson = GsonBuilder()
        .registerTypeAdapter(Command::class.java, CommandDeserializer(arrayOf<CommandType>(*CobaltCommandType.values())))
        .registerTypeAdapter(BigInfoCardItem::class.java, BigInfoCardDeserializer())
        .create()

    @Test
    fun aCommandIsReadAsTheClassOfItsType() {
        assertTrue(gson.fromJson("""{"type": "close"}""", Command::class.java) is CloseCobaltCommand)
        assertTrue(gson.fromJson("""{"type": "alert"}""", Command::class.java) is AlertCobaltCommand)
        // teleport is not among the given types, so the result is null.
        assertNull(gson.fromJson("""{"type": "teleport"}""", Command::class.java))
        // With no type key no class can be chosen either, so the result is null.
        assertNull(gson.fromJson("""{"title": "no type"}""", Command::class.java))
    }

    @Test
    fun aBigInfoCardIsReadAsTheClassOfItsType() {
        val card = gson.fromJson("""{"type": "big_info_card_basic", "title": "Keys"}""", BigInfoCardItem::class.java)

        assertEquals("Keys", (card as BasicBigInfoCard).title)
        // big_info_card_video is expected to be unknown to BigInfoCardDeserializer, so this card
        // reads as null even though it has a title.
        assertNull(gson.fromJson("""{"type": "big_info_card_video", "title": "x"}""", BigInfoCardItem::class.java))
    }
}
