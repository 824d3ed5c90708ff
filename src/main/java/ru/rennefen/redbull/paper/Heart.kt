package ru.rennefen.redbull.paper

import java.util.UUID

import net.kyori.adventure.text.format.NamedTextColor

import org.bukkit.Sound
import org.bukkit.SoundCategory
import org.bukkit.entity.Player

import ru.rennefen.redbull.core.Caffeine
import ru.rennefen.redbull.core.Stage
import ru.rennefen.redbull.core.sugarPit
import ru.rennefen.redbull.core.sugarPitDue

/**
 * Drives the per-tick caffeine side effects for online players: the sugar pit,
 * stage warnings, exhaustion and the heartbeat sound.
 */
class Heart(private val plugin: RedBullPlugin) {
    private var ticks = 0
    // The stage each player was in on the previous tick, so a newly reached
    // stage is announced once rather than every tick.
    private val stages = mutableMapOf<UUID, Stage>()

    fun tick() {
        ticks++
        for (player in plugin.server.onlinePlayers) {
            val caffeine = Caffeines.now(player)

            // The pit check runs before the stage is read from the same snapshot, so a sinking
            // player still gets this tick's stage effects.
            if (caffeine.sugarPitDue() > 0) sink(player, caffeine)

            // announce the stage only when it rises above the previous one
            val stage = caffeine.stage(Caffeines.rules)
            // A player missing from the map counts as CALM, so reaching JITTERS or above on the
            // first tick seen still warns once.
            val before = stages.put(player.uniqueId, stage) ?: Stage.CALM
            if (stage > before) warn(player, stage)

            when (stage) {
                Stage.JITTERS -> {
                    player.exhaustion += 0.20f // the jitters cost a little hunger
                    // At one call per tick, the jitters heartbeat sounds on every fourth tick.
                    if (ticks % 4 == 0) beat(player, 0.4f)
                }
                Stage.CRASH, Stage.OVERDOSE -> {
                    player.exhaustion += 0.20f
                    beat(player, 0.9f) // the crash/overdose is loudest
                }
                Stage.CALM -> Unit // no exhaustion tax, no heartbeat
            }
        }
        // forget players who are no longer online
        stages.keys.retainAll(plugin.server.onlinePlayers.map { it.uniqueId }.toSet())
    }

    private fun warn(player: Player, stage: Stage) = when (stage) {
        Stage.JITTERS -> player.sendActionBar(Texts.text("redbull.jitters").color(NamedTextColor.YELLOW))
        Stage.CRASH, Stage.OVERDOSE -> player.sendActionBar(Texts.text("redbull.crash").color(NamedTextColor.RED))
        Stage.CALM -> Unit
    }

    // Applies the sugar pit effects for the current depth and reports it to the player.
    private fun sink(player: Player, caffeine: Caffeine) {
        // Depth is read again from the same caffeine value passed in, so it matches the check in
        // tick.
        val depth = caffeine.sugarPitDue()
        // Sugar is zeroed before the pit effects apply, so the next tick's caffeine no longer
        // triggers the pit.
        Caffeines.set(player, caffeine.copy(sugar = 0))
        sugarPit(depth).mapNotNull(Items::potionEffect).forEach(player::addPotionEffect)
        // Depths of 4 and above are shown in red, shallower ones in gold.
        val color = if (depth >= 4) NamedTextColor.RED else NamedTextColor.GOLD
        player.sendActionBar(Texts.text(plugin.settings.sugarPitTexts.key(depth)).color(color))
        Awards.grant(player, "sugar_pit")
    }

    private fun beat(player: Player, volume: Float) = player.playSound(player.location, Sound.ENTITY_WARDEN_HEARTBEAT, SoundCategory.PLAYERS, volume, 1f)
}
