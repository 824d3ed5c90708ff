package ru.rennefen.redbull.core

import kotlin.math.max

/**
 * The numbers of the caffeine curve, in caffeine points; a clock counts server ticks.
 *
 * The stages follow each other: [sleepless] <= [jitters] < [crash] <= [limit]; past the limit is
 * an overdose.
 */
data class Rules(
    val perCan: Double = 40.0,
    val perCrudeTaurine: Double = 10.0,
    val milk: Double = 30.0,
    /** A can's worth wears off over a common can's buff, 480 s. */
    val decayPerTick: Double = 40.0 / (COMMON * 20),
    val sleepless: Double = 30.0,
    val jitters: Double = 50.0,
    val crash: Double = 75.0,
    val limit: Double = 100.0,
)

/** How the caffeine feels, mildest first. */
enum class Stage { CALM, JITTERS, CRASH, OVERDOSE }

/**
 * A player's caffeine [level] as of the clock [at], with the sugar pit [sugar] deep and the sugar
 * buff running until the clock reads [sugarUntil].
 */
data class Caffeine(
    val level: Double,
    val at: Long,
    val sugar: Int = 0,
    val sugarUntil: Long = 0,
) {
    /** The state carried forward to [clock]: the level decays, never below zero. */
    fun now(clock: Long, rules: Rules): Caffeine {
        val ticks = (clock - at).coerceAtLeast(0)
        return copy(level = max(0.0, level - ticks * rules.decayPerTick), at = clock)
    }

    /** The state at [clock] with [dose] added; a negative dose is not clamped here. */
    fun plus(dose: Double, clock: Long, rules: Rules): Caffeine =
        now(clock, rules).let { it.copy(level = it.level + dose) }

    fun stage(rules: Rules): Stage = when {
        level > rules.limit -> Stage.OVERDOSE
        level >= rules.crash -> Stage.CRASH
        level >= rules.jitters -> Stage.JITTERS
        else -> Stage.CALM
    }
}

/** The state after a drink, and its stage. */
data class Drink(val caffeine: Caffeine, val stage: Stage) {
    /** Past the limit: an overdose. */
    val fatal get() = stage == Stage.OVERDOSE
}
