package ru.rennefen.redbull.paper

import java.io.File
import kotlin.math.roundToLong

import org.bukkit.entity.Player

import ru.rennefen.redbull.core.Can
import ru.rennefen.redbull.core.Rules

/**
 * Counts every drink into [tally] and the Metrics totals.
 */
class Stats(file: File) {

    val tally = Tally(file)
    val counts = MetricsCounts()

    /** Whether the Plan plugin is installed, checked on first use. */
    private val plan by lazy { PlanData.available }

    /** A can was drunk: count the cans and the milligrams of it. */
    fun drank(player: Player, can: Can) {
        // A can is worth rules.perCan points, so milligrams(perCan) is always CAN_MILLIGRAMS, 80,
        // whatever the rules say.
        val mg = milligrams(Caffeines.rules.perCan)
        tally.drank(player.uniqueId, player.name, can.id, mg)
        counts.drank(can.id, mg)
        // Plan is looked up once, on the first drink or overdose; a Plan installed later is not
        // seen.
        if (plan) {
            PlanData.update(player)
        }
    }

    /** One more dose went in: the caffeine, not a can. */
    fun crudeTaurine(player: Player) {
        // With perCan 40 and perCrudeTaurine 10, this dose counts as 20 mg and no can.
        val mg = milligrams(Caffeines.rules.perCrudeTaurine)
        tally.caffeine(player.uniqueId, player.name, mg)
        counts.caffeine(mg)
    }

    /** An overdose, counted for the player and the totals. */
    fun overdose(player: Player) {
        tally.overdose(player.uniqueId, player.name)
        counts.overdose()
        if (plan) {
            PlanData.update(player)
        }
    }

    /** Time spent gliding on a winged can, in milliseconds. */
    fun glided(player: Player, millis: Long) {
        tally.glided(player.uniqueId, player.name, millis)
        counts.glided(millis)
    }

    companion object {
        /** Milligrams of caffeine in one can. */
        const val CAN_MILLIGRAMS = 80.0

        /** Caffeine points read as milligrams, a can's worth of points being [CAN_MILLIGRAMS]. */
        fun milligrams(points: Double, rules: Rules = Caffeines.rules): Long =
            (points * CAN_MILLIGRAMS / rules.perCan).roundToLong()
    }
}
