/*
 * Reads JSON into component items and commands with a plain Gson and checks the objects that come
 * out. The item helper repeats the two-step read: "type" is read as a ComponentItem.Type, and its
 * itemClass names the class the whole object is then read into. The command helper does the same
 * with CobaltCommandType and getItemClass.
 */
package com.raltatia.cobalt.model

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.raltatia.cobalt.R
import com.raltatia.cobalt.model.command.AlertCobaltCommand
import com.raltatia.cobalt.model.command.CloseCobaltCommand
import com.raltatia.cobalt.model.command.CobaltCommandType
import com.raltatia.cobalt.model.command.OpenCobaltCommand
import com.syvafen.android.data.model.common.AlertAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The wire names of component and command types pick the classes their JSON is read into (the
 * deserializers read "type" first, then the whole object as that class), and the object's fields
 * come through, icon and illustration names included.
 */
class ComponentJsonTest {

    private val gson = Gson()

    private fun item(json: String): ComponentItem {
        val obj = JsonParser.parseString(json).asJsonObject
        // An unknown type reads as null, as the second test shows, so itemClass would then fail.
        // The helper is only fed known types.
        val type = gson.fromJson(obj.get("type"), ComponentItem.Type::class.java)
        return gson.fromJson(obj, type.itemClass.java)
    }

    @Test
    fun `component items are read into the class their type names`() {
        val note = item("""{"type":"note","identifier":"tolls","text":"Tolls are charged later","status":"error"}""")
        // "tolls" fills the identifier, the absent third field is null, and status "error" maps to
        // NoteItem.Status.ERROR.
        assertEquals(NoteItem(ComponentItem.Type.NOTE, "tolls", null, "Tolls are charged later", NoteItem.Status.ERROR), note)

        val button = item("""{"type":"button_secondary","title":"Call the owner","url":"/call","icon_name":"chevron_right"}""")
        assertTrue(button is ButtonItem)
        button as ButtonItem
        assertEquals(ComponentItem.Type.BUTTON_SECONDARY, button.type)
        assertEquals("/call", button.url)
        // icon_name "chevron_right" resolves to the ic_cobalt_ drawable of that name.
        assertEquals(R.drawable.ic_cobalt_chevron_right, button.iconResId)

        val card = item("""{"type":"illustrated_card","title":"Welcome","illustration_name":"hello"}""") as IllustratedCardItem
        // Illustration names resolve with the il_cobalt_ prefix instead.
        assertEquals(R.drawable.il_cobalt_hello, card.illustrationResId)

        val basic = item("""{"type":"basic_subtitled_state","title":"Documents","state":"pending","icon_name":"no_such_icon"}""") as BasicItem
        assertEquals(BasicItem.State.PENDING, basic.state)
        // A name with no matching drawable gives a null resource id rather than an error.
        assertNull(basic.iconResId)

        // A banner sent without a subtitle or url reads with their empty defaults.
        val banner = item("""{"type":"banner","title":"Earn more"}""") as BannerItem
        assertEquals("" to "", banner.subtitle to banner.url)
    }

    @Test
    fun `an unknown component type reads as no type`() {
        // A type the enum lacks reads as null instead of throwing.
        assertNull(gson.fromJson("\"carousel\"", ComponentItem.Type::class.java))
        assertEquals(ComponentItem.Type.RATING, gson.fromJson("\"rating\"", ComponentItem.Type::class.java))
    }

    @Test
    fun `command types open, alert and close read their payloads`() {
        // The type is read from a bare JSON string, and then the full JSON is read into that
        // type's class.
        fun command(type: String, json: String) =
            gson.fromJson(json, gson.fromJson("\"$type\"", CobaltCommandType::class.java).getItemClass().java)

        assertEquals(
            OpenCobaltCommand("https://m.carshare.example/rentals/42", OpenCobaltCommand.Target.SELF),
            command("open", """{"type":"open","url":"https://m.carshare.example/rentals/42","target":"self"}"""),
        )
        // Only title, message and positive_action are sent, so the other alert fields and the
        // action's second field stay null.
        assertEquals(
            AlertCobaltCommand(Alert("Cancelled", "The rental is cancelled", null, null, AlertAction("OK", null), null)),
            command("alert", """{"type":"alert","alert":{"title":"Cancelled","message":"The rental is cancelled","positive_action":{"title":"OK"}}}"""),
        )
        // close carries no payload, so only its class is checked.
        assertTrue(command("close", """{"type":"close"}""") is CloseCobaltCommand)
    }
}
