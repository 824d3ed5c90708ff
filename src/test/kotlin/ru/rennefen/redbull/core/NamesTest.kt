/*
 * Checks how Names picks a locale's texts and falls back: from a locale file to English, and from
 * English to the can's id.
 */
package ru.rennefen.redbull.core

import kotlin.test.assertEquals
import kotlin.test.assertSame
import org.junit.jupiter.api.Test

class NamesTest {
    @Test
    fun `a locale gets its own file, a sibling dialect, else English`() {
        val english = Names.of("en_us")
        assertEquals("Red Bull Energy Drink", english["item.redbull.original"])
        // Each of these codes (odd case, other languages, null, blank or malformed) must give back
        // the very same English map, checked by identity.
        for (code in listOf("EN-gb", "fr_fr", "pt-BR", null, " ", "not a code")) assertSame(english, Names.of(code))
        assertEquals(mapOf("en_us" to "Taurine"), Names.translations("item.redbull.taurine"))
        assertEquals(emptyMap(), Names.translations("no.such.key"))
    }

    @Test
    fun `names and flavours fall back to English, then to the id`() {
        val original = can("original")!!
        assertEquals("Red Bull Energy Drink", Names.name(original))
        // An unrelated override map falls back to English, and only the can's own flavour key
        // replaces it.
        assertEquals("Classic energy", Names.flavour(original, mapOf("x" to "y")))
        assertEquals("Mine", Names.flavour(original, mapOf("item.redbull.original.flavour" to "Mine")))
        val unnamed = original.copy(id = "unnamed")
        assertEquals("unnamed", Names.name(unnamed))
        assertEquals("unnamed", Names.flavour(unnamed))
        assertEquals("Bull Bile", Names.items(emptyMap())["redbull:bull_bile"])
    }
}
