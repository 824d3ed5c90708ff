// A stand-in of Paper's API for tests and the example: player events (constructors keep what the plugin reads).
package org.bukkit.event.player

import org.bukkit.entity.*
import org.bukkit.event.*
import org.bukkit.event.block.Action
import org.bukkit.inventory.*

abstract class PlayerEvent(val player: Player) : Event()

class PlayerJoinEvent(player: Player) : PlayerEvent(player)

class PlayerQuitEvent(player: Player) : PlayerEvent(player)

class PlayerInteractEvent(player: Player, val action: Action, val item: ItemStack?) : PlayerEvent(player), Cancellable {
    /** As on Paper, a click in the air, with no block to use, comes cancelled */
    override var isCancelled = action == Action.LEFT_CLICK_AIR || action == Action.RIGHT_CLICK_AIR
}

class PlayerItemConsumeEvent(player: Player, val item: ItemStack, val hand: EquipmentSlot) : PlayerEvent(player), Cancellable {
    /** What takes the consumed item's place in the hand; null leaves the item's own remainder */
    var replacement: ItemStack? = null
    override var isCancelled = false
}

class PlayerFishEvent(player: Player, val caught: Entity?, val state: State) : PlayerEvent(player), Cancellable {
    enum class State { FISHING, CAUGHT_FISH, CAUGHT_ENTITY, REEL_IN }

    override var isCancelled = false
}

class PlayerBedEnterEvent(player: Player, val bedEnterResult: BedEnterResult) : PlayerEvent(player), Cancellable {
    enum class BedEnterResult { OK, NOT_POSSIBLE_NOW, TOO_FAR_AWAY, NOT_SAFE }

    /** As on Paper, a bed the server refuses comes cancelled */
    override var isCancelled = bedEnterResult != BedEnterResult.OK
}
