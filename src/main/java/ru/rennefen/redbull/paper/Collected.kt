package ru.rennefen.redbull.paper

import org.bukkit.NamespacedKey
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityPickupItemEvent
import org.bukkit.event.inventory.CraftItemEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.player.PlayerItemConsumeEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType
import ru.rennefen.redbull.core.Advancements
import ru.rennefen.redbull.core.can

/**
 * Remembers the ids of every can a player has held, stored in the player's persistent data
 * under `redbull:collected`.
 *
 * Cans are recorded on pickup, craft, drink, inventory close and login. Each can id is
 * kept once, as a flat set without counts.
 */
class Collected : Listener {

    /** Ids of all cans recorded for [player]. */
    fun of(player: Player): Set<String> =
        player.persistentDataContainer
            .get(KEY, PersistentDataType.LIST.strings()).orEmpty().toSet()

    /** Adds the cans among [items] to the record and re-evaluates awards when something new appears. */
    fun record(player: Player, items: Iterable<ItemStack?>) {
        // A LinkedHashSet drops duplicate ids, so a stack of the same can counts once; items that
        // are not cans map to null and are skipped.
        val found = items.mapNotNullTo(LinkedHashSet()) { Items.canOf(it)?.id }
        if (found.isEmpty()) return

        val before = of(player)
        // Nothing new means no write and no award pass, so repeated inventory closes with the same
        // cans cost only a read.
        if (before.containsAll(found)) return

        val after = before + found
        player.persistentDataContainer
            .set(KEY, PersistentDataType.LIST.strings(), after.sorted())
        award(player, after)
    }

    /** Grants `root`, `legend` if any recorded can is a legend, and the collector awards ([Awards]). */
    private fun award(player: Player, collection: Set<String>) {
        // A player with no recorded cans gets nothing, not even `root`.
        if (collection.isEmpty()) return

        Awards.grant(player, "root")
        // Ids that no longer resolve to a can count as not legend rather than failing.
        if (collection.any { can(it)?.let(Advancements::legend) == true }) {
            Awards.grant(player, "legend")
        }
        Awards.collector(player, collection)
    }

    /** Pickup: an item picked up by a player. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onPickup(event: EntityPickupItemEvent) {
        val player = event.entity as? Player ?: return
        record(player, listOf(event.item.itemStack))
    }

    /** Craft: clicking the result out of the grid. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onCraft(event: CraftItemEvent) {
        val player = event.whoClicked as? Player ?: return
        record(player, listOf(event.recipe.result))
    }

    /** Drink: the consumed item. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onDrink(event: PlayerItemConsumeEvent) {
        record(event.player, listOf(event.item))
    }

    /** Inventory close: everything in the player's own inventory. */
    @EventHandler
    fun onClose(event: InventoryCloseEvent) {
        val player = event.player as? Player ?: return
        // Close fires for any inventory, but only the player's own contents are scanned; empty
        // slots come back null and are dropped by the mapping in record.
        record(player, player.inventory.contents.asList())
    }

    /** Login: records the inventory and re-checks awards for the existing record. */
    @EventHandler
    fun onJoin(event: PlayerJoinEvent) {
        val player = event.player
        record(player, player.inventory.contents.asList())
        // record returns early when nothing is new, so this call is what re-grants awards to
        // players whose record already existed.
        award(player, of(player))
    }

    companion object {
        private val KEY = NamespacedKey("redbull", "collected")
    }
}
