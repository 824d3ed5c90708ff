package ru.rennefen.redbull.paper

import java.util.UUID
import net.kyori.adventure.text.format.NamedTextColor
import org.bukkit.GameMode
import org.bukkit.Material
import org.bukkit.Sound
import org.bukkit.SoundCategory
import org.bukkit.Statistic
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.block.Action
import org.bukkit.event.entity.PlayerDeathEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerItemConsumeEvent
import org.bukkit.event.player.PlayerQuitEvent
import ru.rennefen.redbull.core.Advancements
import ru.rennefen.redbull.core.Bottles
import ru.rennefen.redbull.core.Crashes
import ru.rennefen.redbull.core.Can
import ru.rennefen.redbull.core.Drink
import ru.rennefen.redbull.core.Rules
import ru.rennefen.redbull.core.crashDelay
import ru.rennefen.redbull.core.crashes
import ru.rennefen.redbull.core.crash
import ru.rennefen.redbull.core.drink
import ru.rennefen.redbull.core.drinkCrudeTaurine
import ru.rennefen.redbull.core.milk
import ru.rennefen.redbull.core.wingedCanExpiry

/**
 * Consuming items: cans feed the caffeine curve and may bring a crash or wings, bull bile
 * together with crude taurine triggers bull mode, milk works on the curve, and a fatal dose
 * kills the player when overdose is enabled.
 */
class Drinks(private val plugin: RedBullPlugin) : Listener {

    private val rules = Caffeines.rules

    /**
     * Kept in memory only; cleared on death or quit, so nothing here survives a restart.
     */
    private val overdosed = mutableSetOf<UUID>()
    /**
     * Per-player time of the last bull bile and crude taurine, used to pair the two bottles.
     */
    private val bile = mutableMapOf<UUID, Long>()
    private val crude = mutableMapOf<UUID, Long>()

    /** Plays the can-opening sounds when a can is raised. */
    @EventHandler(priority = EventPriority.MONITOR)
    fun onRaise(event: PlayerInteractEvent) {
        if (event.action != Action.RIGHT_CLICK_AIR && event.action != Action.RIGHT_CLICK_BLOCK) return
        Items.canOf(event.item) ?: return

        val player = event.player

        player.world.playSound(player.location, Sound.BLOCK_IRON_TRAPDOOR_OPEN, SoundCategory.PLAYERS, 0.5f, 1.9f)
        player.world.playSound(player.location, Sound.BLOCK_BUBBLE_COLUMN_UPWARDS_AMBIENT, SoundCategory.PLAYERS, 0.6f, 1.4f)
    }

    @EventHandler(ignoreCancelled = true)
    fun onConsume(event: PlayerItemConsumeEvent) {
        val player = event.player

        // Milk is checked before the item id, so it works on the curve even though it is a plain
        // vanilla item.
        if (event.item.type == Material.MILK_BUCKET) {
            Caffeines.set(player, rules.milk(Caffeines.now(player), Caffeines.clock(player)))
            return
        }

        val id = Items.id(event.item) ?: return

        if (id == "bull_bile") {
            bottle(player, bile, crude)
            return
        }

        if (id == "crude_taurine") {
            // Crude taurine both counts as a bottle for bull mode and doses caffeine like a can.
            bottle(player, crude, bile)
            plugin.stats.crudeTaurine(player)

            val drink = rules.drinkCrudeTaurine(Caffeines.now(player), Caffeines.clock(player))
            // The edge award needs the dose to be stored; a fatal dose returns false and skips it.
            if (caffeine(player, drink) && drink.caffeine.level >= Advancements.EDGE_LEVEL) Awards.grant(player, "edge")
            return
        }

        val can = Items.canOf(event.item) ?: return

        plugin.stats.drank(player, can)

        val drink = rules.drink(Caffeines.now(player), Caffeines.clock(player), can)

        // After a fatal dose nothing else runs: no edge award, no crash and no wings.
        if (!caffeine(player, drink)) return
        if (drink.caffeine.level >= Advancements.EDGE_LEVEL) Awards.grant(player, "edge")
        if (crashes(can, drink.stage)) crashLater(player, can)

        if (plugin.settings.wings && can.wings > 0) wings(event, player, can)
    }

    /**
     * Stores the drink's caffeine capped at [Rules.limit]; a fatal dose instead kills the player
     * when overdose is enabled and the player is not in creative or spectator mode.
     *
     * @return false when the dose was fatal and nothing was stored.
     */
    private fun caffeine(player: Player, drink: Drink): Boolean {
        if (drink.fatal && plugin.settings.overdose
            && player.gameMode != GameMode.CREATIVE
            && player.gameMode != GameMode.SPECTATOR
        ) {
            // The level is reset before death so the killing dose is not left stored.
            Caffeines.reset(player)
            overdosed += player.uniqueId
            // The kill runs on the next tick instead of inside the consume event, and is skipped
            // if the player has left or already died by then.
            plugin.server.scheduler.runTask(plugin, Runnable {
                if (player.isOnline && !player.isDead) player.health = 0.0
            })
            return false
        }

        // A non-fatal dose that overshoots is clamped, e.g. with a limit of 100 a level of 130 is
        // stored as 100.
        Caffeines.set(player, drink.caffeine.copy(level = drink.caffeine.level.coerceAtMost(rules.limit)))
        return true
    }

    /** Applies the crash effects after the can's delay, unless the player left or died in between. */
    private fun crashLater(player: Player, can: Can) {
        // The death count is read now so the delayed task can tell if the player died and
        // respawned in between.
        val deaths = player.getStatistic(Statistic.DEATHS)

        Crashes.coming(player.uniqueId, crashDelay(can))
        plugin.server.scheduler.runTaskLater(plugin, Runnable {
            if (!player.isOnline || player.isDead) return@Runnable
            if (player.getStatistic(Statistic.DEATHS) != deaths) return@Runnable

            crash().mapNotNull(Items::potionEffect).forEach(player::addPotionEffect)
        }, crashDelay(can) * 20L)
    }

    /** Replaces the drunk can with a winged one and launches the player upwards. */
    private fun wings(event: PlayerItemConsumeEvent, player: Player, can: Can) {
        // Setting the replacement puts the winged can into the hand in place of the one drunk.
        event.replacement = Items.wingedCan(can.wings, wingedCanExpiry(System.currentTimeMillis(), can.wings), can)
        plugin.wings.watch(player)
        player.velocity = player.velocity.setY(WING_BOOST)
        player.world.playSound(player.location, Sound.ENTITY_BREEZE_JUMP, SoundCategory.PLAYERS, 0.8f, 1.2f)
        player.sendActionBar(Texts.text("redbull.wings").color(NamedTextColor.AQUA))
    }

    /** Records a bottle; if the other bottle was drunk recently enough, bull mode is applied. */
    private fun bottle(player: Player, mine: MutableMap<UUID, Long>, other: MutableMap<UUID, Long>) {
        val now = System.currentTimeMillis()

        mine[player.uniqueId] = now
        player.world.playSound(player.location, Sound.ENTITY_COW_AMBIENT, SoundCategory.PLAYERS, 1f, 0.8f)

        // The other bottle's time may be null when it was never drunk or was already used.
        if (!Bottles.bullMode(other[player.uniqueId], now)) return

        // Both timestamps are cleared so one pair of bottles triggers bull mode only once.
        mine.remove(player.uniqueId)
        other.remove(player.uniqueId)

        Bottles.BULL_MODE.mapNotNull(Items::potionEffect).forEach(player::addPotionEffect)
        player.world.playSound(player.location, Sound.ENTITY_COW_HURT, SoundCategory.PLAYERS, 2f, 0.5f)
        player.sendActionBar(Texts.text("redbull.bull_mode").color(NamedTextColor.RED))
    }

    /** Clears caffeine and any pending crash on death; overdose deaths get their own message. */
    @EventHandler
    fun onDeath(event: PlayerDeathEvent) {
        val player = event.player

        Caffeines.reset(player)
        Crashes.forget(player.uniqueId)

        // remove both tests and clears the mark, so only the death caused by the overdose gets the
        // special message.
        if (overdosed.remove(player.uniqueId)) {
            plugin.stats.overdose(player)
            event.deathMessage(Texts.text("death.attack.redbull.overdose", player.displayName()))
        }
    }

    @EventHandler
    fun onQuit(event: PlayerQuitEvent) {
        // Dropping the mark here keeps a player who quits before the scheduled kill from being
        // flagged on a later, unrelated death.
        overdosed.remove(event.player.uniqueId)
        Crashes.forget(event.player.uniqueId)
        bile.remove(event.player.uniqueId)
        crude.remove(event.player.uniqueId)
    }

    private companion object {
        const val WING_BOOST = 0.9
    }
}
