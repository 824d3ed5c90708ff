package ru.rennefen.redbull.paper

import io.papermc.paper.datacomponent.DataComponentTypes
import java.util.UUID
import kotlin.math.ceil
import net.kyori.adventure.text.format.NamedTextColor
import org.bukkit.Material
import org.bukkit.Particle
import org.bukkit.Sound
import org.bukkit.SoundCategory
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityToggleGlideEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType
import org.bukkit.potion.PotionEffect
import org.bukkit.potion.PotionEffectType
import ru.rennefen.redbull.core.CANS
import ru.rennefen.redbull.core.SOFT_LANDING_SECONDS
import ru.rennefen.redbull.core.WINGS_WARNING_FLIGHT_SECONDS
import ru.rennefen.redbull.core.WINGS_WARNING_SECONDS
import ru.rennefen.redbull.core.wingedCanFlightPace

/**
 * Tracks players carrying winged cans: wears the cans down over time and
 * while gliding, crumples spent ones, warns when they run low, cushions a
 * glide that ends mid-air and trails feathers behind gliders.
 */
class Wings(private val plugin: RedBullPlugin) : Listener {

    /** Players known to carry a winged can. */
    private val watched = LinkedHashSet<UUID>()

    /** When each flier was last swept, for per-item exposure since then. */
    private val worn = LinkedHashMap<UUID, Long>()

    /** Sub-point wear carry, per worn instance. */
    private val fractions = LinkedHashMap<Pair<UUID, Long>, Double>()

    /** Instances that already warned of the low fuel. */
    private val warned = LinkedHashSet<Pair<UUID, Long>>()

    /** Starts tracking a player's winged cans. */
    fun watch(player: Player) {
        watched += player.uniqueId
    }

    @EventHandler
    fun onJoin(event: PlayerJoinEvent) {
        val held = event.player.inventory.contents.any {
            Items.id(it) == "winged_can"
        }

        if (held) watch(event.player)
    }

    @EventHandler
    fun onQuit(event: PlayerQuitEvent) {
        forget(event.player.uniqueId)
    }

    /** Drops a flier from every wing-keeping table. */
    private fun forget(id: UUID) {
        watched -= id
        worn -= id
        // Composite keys are removed by player, since expiry stamps are not known here.
        fractions.keys.removeIf { it.first == id }
        warned.removeIf { it.first == id }
    }

    @EventHandler
    fun onLand(event: EntityToggleGlideEvent) {
        if (event.isGliding) {
            (event.entity as? Player)?.let {
                if (it.uniqueId in watched) Awards.grant(
                    it, "wings"
                )
            }
            return
        }

        val player = event.entity as? Player ?: return
        // Slow falling for 120 ticks, i.e. 6 s.
        if (player.uniqueId in watched && !player.isOnGround
            && !player.isInWater
        ) {
            // Cushion a glide that stops in mid-air.
            player.addPotionEffect(
                PotionEffect(PotionEffectType.SLOW_FALLING, SOFT_LANDING_SECONDS * 20, 0)
            )
        }

        // Deferred one tick so the sweep sees the glide state after this toggle, letting a spent
        // can crumple once the player has landed.
        plugin.server.scheduler.runTask(plugin, Runnable {
            // Sweep on the next tick.
            if (player.isOnline) sweep(player)
        })
    }

    /** Sweeps the watched fliers and forgets those without a winged can. */
    fun tick() {
        // Copied because forget removes from watched during the loop.
        for (id in watched.toList()) {
            val player = plugin.server.getPlayer(id)
            if (player == null || !sweep(player)) forget(id)
        }
    }

    /** Trails feathers behind the gliding, and only the gliding. */
    fun feathers() {
        // Offline players are skipped but not removed here; tick does that.
        for (id in watched) {
            val player = plugin.server.getPlayer(id) ?: continue

            if (player.isGliding) {
                // The puff sits 0.8 blocks behind along the look direction and 0.3 up.
                val tail = player.location.subtract(
                    player.location.direction.multiply(0.8)
                ).add(0.0, 0.3, 0.0)

                player.world.spawnParticle(
                    Particle.ITEM, tail, 3, 0.2, 0.1, 0.2, 0.02, FEATHER
                )
            }
        }
    }

    /**
     * Folds in the exposure since the last sweep - flat for stored cans,
     * paced for the one held while gliding. Crumples a spent can when not
     * gliding. Returns whether the player still carries one.
     */
    private fun sweep(player: Player): Boolean {
        val inventory = player.inventory
        val now = System.currentTimeMillis()
        // worn.put returns the previous sweep time; a first sweep has none and counts as 0 s. Gaps
        // are capped at 2000 ms, so a 5 s stall still counts as 2.0 s.
        val seconds = (now - (worn.put(player.uniqueId, now) ?: now))
            .coerceIn(0, 2000) / 1000.0
        var kept = false
        var flying = false

        for (slot in 0 until inventory.size) {
            val item = inventory.getItem(slot) ?: continue
            if (Items.id(item) != "winged_can") continue

            val expires = item.persistentDataContainer.getOrDefault(
                Items.EXPIRES, PersistentDataType.LONG, 0L
            )
            // Wear carry and warnings are keyed by player and expiry stamp, so two cans in one
            // inventory keep separate state.
            val key = player.uniqueId to expires

            // Spent cans are not crumpled mid-glide, so the wings are not pulled out from under a
            // flier; that waits for the sweep after landing.
            if (!player.isGliding && spent(item, expires, now)) {
                fractions -= key
                warned -= key

                inventory.setItem(
                    slot, Items.crumpledCan(Items.flavourOf(item) ?: CANS.first())
                )
                player.sendActionBar(
                    Texts.text("redbull.wings.gone").color(
                        NamedTextColor.GRAY
                    )
                )
                continue
            }
            kept = true

            val can = Items.flavourOf(item) ?: CANS.first()
            val wings = can.wings
            val held = player.isGliding
                    && slot == inventory.heldItemSlot
            flying = flying || held

            // In flight Paper itself wears the held glider 1 point a second; this adds the rest of
            // the pace.
            val remaining = wear(
                item, key, expires, now,
                seconds * if (held) (wingedCanFlightPace(wings) - 1) else 1.0
            )

            // Written back only when damage changed, so an unchanged can is not reset each sweep.
            if (remaining != null) inventory.setItem(slot, item)

            // Left is in seconds of use: held points divided by the pace, e.g. 12 points at pace 3
            // is 4 s, below the 5 s glide threshold.
            val left = (remaining ?: this.remaining(item)) /
                    if (held) wingedCanFlightPace(wings) else 1.0

            if (left <= if (held) WINGS_WARNING_FLIGHT_SECONDS else WINGS_WARNING_SECONDS) warn(player, key)
        }

        // Record the glide time.
        if (flying) plugin.stats.glided(
            player, (seconds * 1000).toLong()
        )

        // False makes tick forget the player, so cans picked up later need watch to be called
        // again.
        return kept
    }

    /**
     * Wears an instance by the given points - truncated to whole points, the
     * remainder carried - and never less than the expiry clock demands.
     * Damage only grows. Returns the points left, or null when nothing wore
     * or the item has no max damage.
     */
    private fun wear(
        item: ItemStack,
        key: Pair<UUID, Long>,
        expires: Long,
        now: Long,
        points: Double
    ): Int? {
        val max = item.getData(DataComponentTypes.MAX_DAMAGE) ?: return null
        val damage = item.getData(DataComponentTypes.DAMAGE) ?: 0

        val carried = (fractions[key] ?: 0.0) + points
        val whole = carried.toInt()

        // Only whole points are applied; 0.7 + 0.6 applies 1 and carries 0.3 to the next sweep.
        fractions[key] = carried - whole
        // Wear can never lag the expiry clock: 40 s left on a can with max 101 forces damage to at
        // least 60.
        val byClock = max - 1 - ceil(
            (expires - now) / 1000.0
        ).toInt()
        // Clamped so damage never drops below its current value and never reaches max, keeping the
        // item from breaking on its own.
        val next = maxOf(damage + whole, byClock)
            .coerceIn(damage, max - 1)

        if (next == damage) return null

        item.setData(DataComponentTypes.DAMAGE, next)

        return max - 1 - next
    }

    /** The points a glider has left. */
    private fun remaining(item: ItemStack) = (item
        .getData(DataComponentTypes.MAX_DAMAGE) ?: 1) - 1 -
            (item.getData(DataComponentTypes.DAMAGE) ?: 0)

    private fun warn(player: Player, key: Pair<UUID, Long>) {
        // Warns once per can instance; the key is cleared when the can crumples.
        if (!warned.add(key)) return

        player.sendActionBar(
            Texts.text("redbull.wings.fading").color(
                NamedTextColor.YELLOW
            )
        )
        player.playSound(
            player.location, Sound.BLOCK_NOTE_BLOCK_CHIME,
            SoundCategory.PLAYERS, 0.8f, 1.2f
        )
    }

    /** True when the can has no fuel left, has expired or has no max damage. */
    private fun spent(item: ItemStack, expires: Long, now: Long): Boolean {
        // With no max damage the can counts as spent and gets crumpled.
        val max = item.getData(DataComponentTypes.MAX_DAMAGE) ?: return true
        val damage = item.getData(DataComponentTypes.DAMAGE) ?: 0

        return damage >= max - 1 || now >= expires
    }

    private companion object {
        val FEATHER = ItemStack.of(Material.FEATHER)
    }
}
