/*
 * Reads a mixed JSON array through the repositories' Gson and checks that each row's type string
 * chooses the class. detail gives DetailItem, basic_subtitled gives BasicItem, an unknown type
 * gives a null entry, and a row without a type gives a plain Item whose type is null but whose
 * other fields, such as url, are still read.
 */
package com.syvafen.android.data.model.serialization

import com.syvafen.android.data.model.common.Item
import com.syvafen.android.data.model.common.items.BasicItem
import com.syvafen.android.data.model.common.items.DetailItem
import com.syvafen.android.data.model.common.items.GenericItem
import com.syvafen.android.data.repository.AbstractRepository
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Rows of sections arrive as one list; their "type" picks the item class (the repositories' Gson). */
class GenericItemDeserializerTest {

    private val gson = AbstractRepository.getGsonBuilder().create()
    /**
     * The TypeToken keeps the element type at run time, so Gson applies the GenericItem
     * deserializer to each entry; the ? lets the list hold the null an unknown type yields.
     */
    private val rowsType = object : TypeToken<List<GenericItem?>>() {}.type

    @Test
    fun typePicksTheItemClassUnknownTypeGivesNullAndNoTypeAPlainItem() {
        val rows: List<GenericItem?> = gson.fromJson(
            """[
                {"type": "detail", "title": "Fuel", "detail_text": "Full"},
                {"type": "basic_subtitled", "title": "Mileage"},
                {"type": "not_a_type", "title": "Ignored"},
                {"title": "Plain", "url": "syvafen://dashboard"}
            ]""",
            rowsType
        )

        val detail = rows[0] as DetailItem
        assertEquals(GenericItem.Type.DETAIL, detail.type)
        assertEquals("Fuel", detail.title)
        assertTrue(rows[1] is BasicItem)
        assertEquals(GenericItem.Type.BASIC_SUBTITLED, rows[1]!!.type)
        // The unknown row stays in the list as null instead of being left out, so the indices
        // still match the JSON array.
        assertNull(rows[2])
        val plain = rows[3] as Item
        assertNull(plain.type)
        assertEquals("syvafen://dashboard", plain.url)
    }
}
