// A stand-in of Paper's API for tests and the example: loot rolled for a container (constructor keeps what the plugin reads).
package org.bukkit.event.world

import org.bukkit.World
import org.bukkit.event.*
import org.bukkit.inventory.*
import org.bukkit.loot.LootContext

abstract class WorldEvent(val world: World) : Event()

class LootGenerateEvent(
    world: World, val inventoryHolder: InventoryHolder?, val lootContext: LootContext, var loot: List<ItemStack>,
) : WorldEvent(world), Cancellable {
    override var isCancelled = false
}
