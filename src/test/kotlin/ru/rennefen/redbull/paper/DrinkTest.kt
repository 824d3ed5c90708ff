/*
 * Plays whole drinks on a simulated server and checks what follows: sounds, the caffeine and sugar
 * kept in the player's persistent data, crashes, overdoses, Bull Mode, milk, the heart's warnings,
 * the sugar pit and beds. It also checks the counts that reach Plan, the ledger file and bStats.
 * Time moves only through host.tick, twenty ticks to a second, so each delay is an exact tick
 * count.
 */
package ru.rennefen.redbull.paper

import com.djrapitops.plan.extension.ExtensionService
import host.HostPlayer
import host.plain
import io.papermc.paper.datacomponent.DataComponentTypes
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.bukkit.GameMode
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.Sound
import org.bukkit.event.player.PlayerBedEnterEvent
import org.bukkit.event.player.PlayerBedEnterEvent.BedEnterResult
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType
import org.junit.jupiter.api.Test

class DrinkTest {
    @Test
    fun `a can opens with two sounds, doses caffeine and sugar, is counted, awards the edge, crashes unless died or left, gives wings when on`() {
        val host = server("Plan")
        val (alex, bob, carl) = listOf("Alex", "Bob", "Carl").map { host.join(it, op = true) }
        for (p in listOf(alex, bob, carl)) host.dispatch(p, "redbull give original ${p.name} 3")
        alex.raise()
        assertEquals(listOf(Sound.BLOCK_IRON_TRAPDOOR_OPEN, Sound.BLOCK_BUBBLE_COLUMN_UPWARDS_AMBIENT), host.world.sounds.map { it.sound })
        // The drink happens at tick 100, so the 480 s buff runs to tick 100 + 9600 = 9700.
        host.tick(100)
        alex.sip()
        assertEquals(40.0, alex.caffeine)
        assertEquals(1, alex.sugar)
        assertEquals(100L + 480 * 20, alex.sugarUntil)
        // With wings on, the emptied can in slot 0 becomes a winged can, and the drinker's
        // vertical velocity is set to 0.9.
        assertEquals("winged_can", alex.inventory.getItem(0).id)
        assertEquals(0.9, alex.velocity.getY())
        // At 80 the second sugared can lands in the crash stage: slowness and weakness after 180 s
        for (p in listOf(alex, bob, carl)) repeat(if (p == alex) 1 else 2) { p.sip() }
        assertFalse(alex.progress("edge").isDone)
        // Bob leaves and Carl dies and respawns before their crash comes, so neither gets its
        // effects.
        host.quit(bob)
        carl.health = 0.0
        carl.respawn()
        // 180 s is 3600 ticks, so there is nothing at 3599 and the slowness arrives at 3600.
        host.tick(3599)
        assertNull(alex.effect("weakness"))
        host.tick(1)
        assertEquals(1, alex.effect("slowness")?.amplifier)
        assertTrue(listOf(bob, carl).all { it.effect("weakness") == null })
        // 6000 ticks after the second can, the level is 80 − 25 = 55. A third can brings it to 95,
        // between crash and limit, which earns the edge.
        host.tick(2400)
        alex.sip()
        assertTrue(alex.progress("edge").isDone)
        // Three sugared cans leave the depth at 3.
        assertEquals(3, alex.sugar)
        assertEquals(3L, ExtensionService.values("Red Bull", alex.uniqueId)["Cans drunk"])
        // Seven cans were drunk in all: 3 by Alex and 2 each by Bob and Carl.
        assertEquals(7, host.plugin.call("getStats")!!.call("getCounts")!!.call("drainCans"))
        host.stop()
        // The ledger keeps milligrams, 80 per can, so 240 for Alex's three.
        assertTrue("name: \"Alex\"\n  cans: 3\n  kinds:\n    \"original\": 3\n  caffeine: 240" in File(host.dir, "plugins/RedBull/stats.yml").readText())
        val wingless = server(config = "wings: false")
        val dave = wingless.join("Dave", op = true)
        wingless.dispatch(dave, "redbull give original")
        dave.sip()
        // With wings off, the emptied can is a crumpled one.
        assertEquals("crumpled_can", dave.inventory.getItem(0).id)
    }

    @Test
    fun `a fatal dose kills on the next tick with its message and is counted, creative and overdose off clamp`() {
        val host = server("Plan")
        val (dana, eve, finn) = listOf("Dana", "Eve", "Finn").map { host.join(it, op = true) }
        for (p in listOf(dana, eve, finn)) host.dispatch(p, "redbull give original ${p.name} 3")
        eve.gameMode = GameMode.CREATIVE
        // After three cans each, Dana reaches 120, past the limit, while Eve in creative is held
        // at 100.
        repeat(3) { dana.sip(); eve.sip(); finn.sip() }
        // One who leaves before the kill lives, and a later death of theirs is a plain one
        host.quit(finn)
        // Right after the fatal drink the level already reads 0, but the death waits for the next
        // tick.
        assertEquals(0.0, dana.caffeine)
        assertFalse(dana.isDead)
        assertEquals(100.0, eve.caffeine)
        host.tick()
        assertEquals("Dana had one can too many", plain(dana.deathMessage!!))
        assertEquals(1L, ExtensionService.values("Red Bull", dana.uniqueId)["Overdose deaths"])
        assertFalse(eve.isDead)
        // Finn rejoins and dies, and that death carries the plain message and no overdose.
        host.join("Finn").health = 0.0
        assertEquals("Finn died", plain(finn.deathMessage!!))
        // With overdose off, 120 is clamped to 100 and nobody dies.
        val off = server(config = "overdose: false")
        val carl = off.join("Carl", op = true)
        off.dispatch(carl, "redbull give original Carl 3")
        repeat(3) { carl.sip() }
        off.tick()
        assertEquals(100.0, carl.caffeine)
        assertFalse(carl.isDead)
    }

    @Test
    fun `bull bile and crude taurine in either order give Bull Mode once, and crude taurine doses caffeine`() {
        val host = server()
        val alex = host.join("Alex", op = true)
        for (id in listOf("bull_bile", "crude_taurine", "crude_taurine", "bull_bile")) host.dispatch(alex, "redbull give $id")
        // Sips follow hotbar order. Bull Mode is shown once after three of them, and again on the
        // fourth.
        repeat(3) { alex.sip() }
        assertEquals(1, alex.effect("strength")?.amplifier)
        assertEquals(400, alex.effect("nausea")?.duration)
        assertEquals(1, alex.shown.count { it == "Bull Mode!" })
        alex.sip()
        assertEquals(2, alex.shown.count { it == "Bull Mode!" })
        // Only the two crude taurines dose caffeine, 10 each, and the ledger counts them as 40 mg.
        assertEquals(20.0, alex.caffeine)
        host.stop()
        assertTrue("caffeine: 40" in File(host.dir, "plugins/RedBull/stats.yml").readText())
    }

    @Test
    fun `milk lowers caffeine, never below zero, and ends the sugar buff`() {
        val host = server()
        val alex = host.join("Alex", op = true)
        host.dispatch(alex, "redbull give original")
        repeat(2) { alex.give(ItemStack.of(Material.MILK_BUCKET)) }
        // The can is drunk at tick 0. Twenty ticks later the level is about 39.9, and the first
        // milk leaves about 9.9 and pulls the buff end to tick 20.
        alex.sip()
        host.tick(20)
        alex.sip()
        assertEquals(10.0, alex.caffeine, 0.1)
        assertEquals(20L, alex.sugarUntil)
        alex.sip()
        // The second milk would go below zero, so the level is clamped to 0.
        assertEquals(0.0, alex.caffeine)
    }

    @Test
    fun `the heart warns of a new stage, costs hunger, beats, and the sugar pit hits once in the configured texts`() {
        val host = server(config = "sugarPitTexts: feelings")
        val alex = host.join("Alex", op = true)
        host.dispatch(alex, "redbull give original Alex 2")
        // Two cans give 80, in the crash stage, with a pit depth of 2.
        repeat(2) { alex.sip() }
        alex.actionBars.clear()
        // Within 80 ticks the heart warns once, costs 0.4 exhaustion and beats twice at volume
        // 0.9.
        host.tick(80)
        assertEquals(listOf("Your heart races: too much caffeine"), alex.actionBars.map(::plain))
        assertEquals(0.4f, alex.exhaustion)
        assertEquals(listOf(0.9f, 0.9f), alex.sounds.filter { it.sound == Sound.ENTITY_WARDEN_HEARTBEAT }.map { it.volume })
        assertFalse(alex.progress("sugar_pit").isDone)
        // 80 points take 19 200 ticks to decay, well past the buff's end at 9600, so the pit is
        // now due. At depth 2, hunger and slowness come at amplifier 1.
        host.tick(80 * 240)
        assertEquals("The sweetness fades", plain(alex.actionBars.last()))
        assertEquals(1, alex.effect("hunger")?.amplifier)
        assertEquals(1, alex.effect("slowness")?.amplifier)
        assertTrue(alex.progress("sugar_pit").isDone)
        host.tick(80)
        // Another 80 ticks bring no second pit, so the fade text is shown only once.
        assertEquals(1, alex.actionBars.count { plain(it) == "The sweetness fades" })
    }

    @Test
    fun `a bed is refused while sleepless, one the server refuses keeps its reason`() {
        val host = server()
        val alex = host.join("Alex", op = true)
        host.dispatch(alex, "redbull give sugarfree")
        alex.sip()
        // A sugarfree can gives 40, above the sleepless mark of 30, so the bed is refused with a
        // message.
        assertTrue(host.call(PlayerBedEnterEvent(alex, BedEnterResult.OK)).isCancelled)
        assertEquals("Too much caffeine to sleep", plain(alex.actionBars.last()))
        alex.actionBars.clear()
        // A bed the server already refused keeps its own reason and gets no caffeine message.
        host.call(PlayerBedEnterEvent(alex, BedEnterResult.TOO_FAR_AWAY))
        assertTrue(alex.actionBars.isEmpty())
        // 2500 ticks take off about 10.4, leaving about 29.6, below 30, so the bed is allowed.
        host.tick(2500)
        assertFalse(host.call(PlayerBedEnterEvent(alex, BedEnterResult.OK)).isCancelled)
    }
}

/** Drinks the first drinkable stack of the hotbar. */
private fun HostPlayer.sip() {
    // Selects the first hotbar slot whose item is consumable, so sips follow hotbar order.
    inventory.heldItemSlot = (0..8).first { inventory.getItem(it)?.hasData(DataComponentTypes.CONSUMABLE) == true }
    drink()
}

/**
 * Reads the depth and the buff end straight from the player's persistent data under the redbull
 * namespace.
 */
private val HostPlayer.sugar get() = persistentDataContainer.get(NamespacedKey("redbull", "sugar"), PersistentDataType.INTEGER)
private val HostPlayer.sugarUntil get() = persistentDataContainer.get(NamespacedKey("redbull", "sugar_until"), PersistentDataType.LONG)
private fun HostPlayer.effect(id: String) = activePotionEffects.firstOrNull { it.type.key.value() == id }
