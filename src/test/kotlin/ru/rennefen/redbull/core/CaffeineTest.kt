/*
 * Checks the caffeine and loot rules without a server. A Caffeine value is carried forward by a
 * tick clock, and Rules turns cans, crude taurine and milk into new values and stages. The
 * remaining objects pick crashes, Bull Mode, loot, trades, fishing and collector criteria. Each
 * call takes its clock or Random as an argument, so every expectation here is exact and
 * repeatable.
 */
package ru.rennefen.redbull.core

import java.util.UUID
import kotlin.random.Random
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test

class CaffeineTest {
    private val rules = Rules()
    private val original = can("original")!!
    private val sugarfree = can("sugarfree")!!

    @Test
    fun `the level decays with the play clock and never below zero`() {
        val start = Caffeine(level = 40.0, at = 100)
        // From tick 100 to 2500 is 2400 ticks. At the default rate of one point per 240 ticks (a
        // can's 40 over 480 s), that takes off 10, so 40 falls to 30.
        assertEquals(40.0 - 2400 * rules.decayPerTick, start.now(2500, rules).level, 1e-9)
        assertEquals(2500, start.now(2500, rules).at)
        // A million ticks would take off over 4000 points, but now clamps the level at zero.
        assertEquals(0.0, start.now(100 + 1_000_000, rules).level)
        // 40 points at one per 240 ticks last 9600 ticks, which secondsLeft must report as 480 s.
        assertEquals(start.secondsLeft(rules) * 20L, (40.0 / rules.decayPerTick).toLong())
    }

    @Test
    fun `stages follow the thresholds in order and past the limit a drink is fatal`() {
        fun at(level: Double) = Caffeine(level, 0).stage(rules)
        assertEquals(Stage.CALM, at(rules.jitters - 0.1))
        // Each threshold counts from below, so exactly jitters is JITTERS and exactly limit is
        // still CRASH. Only a level above limit is OVERDOSE.
        assertEquals(Stage.JITTERS, at(rules.jitters))
        assertEquals(Stage.CRASH, at(rules.crash))
        assertEquals(Stage.CRASH, at(rules.limit))
        assertEquals(Stage.OVERDOSE, at(rules.limit + 0.1))
        assertTrue(rules.sleepless <= rules.jitters && rules.crash <= rules.limit)
        // Levels 10, 60, 80 and 120 must map to effect levels 0, 1, 2 and 2, so a level past the
        // limit keeps the crash value.
        assertEquals(listOf(0, 1, 2, 2), listOf(10.0, 60.0, 80.0, 120.0).map { Caffeine(it, 0).effectLevel(rules) })

        // All three cans are drunk at clock 0, so nothing decays: 40, 80, then 120. That is past
        // the limit of 100 and fatal, while a single can at 40 is not.
        var drink = rules.drink(Caffeine(0.0, 0), 0, original)
        repeat(2) { drink = rules.drink(drink.caffeine, 0, original) }
        assertEquals(120.0, drink.caffeine.level)
        assertTrue(drink.fatal)
        assertFalse(rules.drink(Caffeine(0.0, 0), 0, original).fatal)
    }

    @Test
    fun `a sugared can deepens the pit and keeps the sugar, a sugarfree one only adds caffeine`() {
        // From depth 5 a sugared can leaves the depth at 5, while from 0 it makes 1. The buff ends
        // at the drink's clock plus the can's buff in ticks.
        val sweet = rules.drink(Caffeine(0.0, 0, sugar = 5), 200, original).caffeine
        assertEquals(40.0, sweet.level)
        assertEquals(5, sweet.sugar)
        assertEquals(200 + original.buffSeconds * 20L, sweet.sugarUntil)
        assertEquals(1, rules.drink(Caffeine(0.0, 0), 0, original).caffeine.sugar)

        // A sugarfree can only moves 10 to 50. The depth of 2, the buff end of 50 and the clock
        // all stay as they were.
        val plain = rules.drink(Caffeine(10.0, 0, sugar = 2, sugarUntil = 50), 0, sugarfree).caffeine
        assertEquals(Caffeine(50.0, 0, 2, 50), plain)

        // Crude taurine adds perCrudeTaurine (10) and keeps both sugar fields, and 10 is still
        // calm.
        val crude = rules.drinkCrudeTaurine(Caffeine(0.0, 0, sugar = 1, sugarUntil = 50), 0)
        assertEquals(Caffeine(rules.perCrudeTaurine, 0, 1, 50), crude.caffeine)
        assertEquals(Stage.CALM, crude.stage)
    }

    @Test
    fun `milk never goes below zero and ends a running sugar buff`() {
        // At clock 100 the level of 10 has decayed to about 9.6, and taking 30 leaves zero. The
        // buff end of 9000 is pulled back to the clock, 100, and the depth of 3 is kept.
        val milked = rules.milk(Caffeine(10.0, 0, sugar = 3, sugarUntil = 9000), 100)
        assertEquals(Caffeine(0.0, 100, 3, 100), milked)
        assertEquals(60.0 - rules.milk, rules.milk(Caffeine(60.0, 0, sugarUntil = 50), 0).level)
        // A buff already over at 50 is not moved forward to the milk's clock of 70.
        assertEquals(50, rules.milk(Caffeine(60.0, 0, sugarUntil = 50), 70).sugarUntil)
    }

    @Test
    fun `the sugar pit is due once caffeine and buff are gone, its effects grow with depth`() {
        // The pit is due only once the level is zero and the clock has reached sugarUntil. At tick
        // 101 with the buff ending at 101, it returns the depth, 3.
        assertEquals(0, Caffeine(0.1, 100, sugar = 3).sugarPitDue())
        assertEquals(0, Caffeine(0.0, 100, sugar = 3, sugarUntil = 101).sugarPitDue())
        assertEquals(3, Caffeine(0.0, 101, sugar = 3, sugarUntil = 101).sugarPitDue())
        // Depth 3 gives hunger for 108 s and slowness for 36 s, both at amplifier 2.
        assertEquals(
            listOf(Effect("minecraft:hunger", 108, 2), Effect("minecraft:slowness", 36, 2)),
            sugarPit(3),
        )
        // A depth below 1 acts as 1, and a depth above 5 acts as 5.
        assertEquals(sugarPit(1), sugarPit(0))
        assertEquals(sugarPit(5), sugarPit(9))
    }

    @Test
    fun `sugared cans crash at the crash stage after their capped delay`() {
        assertTrue(crashes(original, Stage.CRASH))
        assertFalse(crashes(original, Stage.JITTERS))
        assertFalse(crashes(sugarfree, Stage.CRASH))
        // The original can's delay must come out cut to CRASH_DELAY_LIMIT.
        assertEquals(CRASH_DELAY_LIMIT, crashDelay(original))

        val player = UUID.randomUUID()
        // Two crashes are queued, 30 s and 10 s after their now in milliseconds, so they fall due
        // at 30 000 and 11 000.
        Crashes.coming(player, 30, now = 0)
        Crashes.coming(player, 10, now = 1_000)
        // At 1 500 the nearer crash is 9.5 s away and reads as 10. At 11 000 its time has come,
        // and next reports the 19 s left of the other.
        assertEquals(10, Crashes.next(player, now = 1_500))
        assertEquals(19, Crashes.next(player, now = 11_000))
        Crashes.forget(player)
        // After forget the player has nothing queued, and next gives null.
        assertNull(Crashes.next(player, now = 0))
    }

    @Test
    fun `bull mode needs the other bottle within the minute`() {
        assertFalse(Bottles.bullMode(null, 0))
        // The window is inclusive. A null first bottle never counts, and neither does one stamped
        // after now.
        assertTrue(Bottles.bullMode(0, Bottles.BULL_MODE_WINDOW_MILLIS))
        assertFalse(Bottles.bullMode(0, Bottles.BULL_MODE_WINDOW_MILLIS + 1))
        assertFalse(Bottles.bullMode(10, 0))
    }

    @Test
    fun `loot, trades and fishing follow their odds`() {
        assertEquals(0.05, Bile.chance(-2), 1e-9)
        assertEquals(0.11, Bile.chance(3), 1e-9)

        // Seeds 0 to 49 make the offers repeatable. Each offer holds one or two cans that have a
        // recipe, and both sizes must occur.
        val offers = (0 until 50).map { Trades.pick(Random(it)) }
        assertTrue(offers.all { it.size in 1..2 && it.all { can -> can.recipe != null } })
        assertEquals(setOf(1, 2), offers.map { it.size }.toSet())
        assertEquals(listOf(6, 10), listOf("original", "green").map { Trades.price(can(it)!!) })

        val picks = (0 until 600).map { Fishing.pick(Random(it)) }
        assertTrue(picks.all { it == "empty_can" || can(it.removePrefix("crumpled_")) != null })
        // About a third of 600 catches should be empty cans: 200, give or take 40.
        assertEquals(200.0, picks.count { it == "empty_can" }.toDouble(), 40.0)
    }

    @Test
    fun `the collector counts known cans in order and is done with all of them`() {
        // Unknown ids are dropped, and the rest come back in a fixed order rather than the set's.
        assertEquals(listOf("original", "ruby"), Advancements.collectorCriteria(setOf("ruby", "nope", "original")))
        val all = Advancements.collectorCriteria(CANS.map { it.id }.toSet())
        // The list holds every known can plus COLLECTOR_ALL, which comes last once all of them are
        // held.
        assertEquals(CANS.size + 1, all.size)
        assertEquals(Advancements.COLLECTOR_ALL, all.last())
        assertTrue(Advancements.legend(can("ruby")!!))
    }
}
