// A stand-in of Paper's API for tests and the example: inventory events (constructors keep what the plugin reads).
package org.bukkit.event.inventory

import org.bukkit.event.*
import org.bukkit.inventory.*

enum class ClickType {
    LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT;

    val isShiftClick get() = this == SHIFT_LEFT || this == SHIFT_RIGHT
}

abstract class InventoryEvent(val view: InventoryView) : Event()

abstract class InventoryInteractEvent(view: InventoryView) : InventoryEvent(view), Cancellable {
    val whoClicked get() = view.player
    override var isCancelled = false
}

/** A click on [rawSlot] of the view: the top inventory's slots first, then the bottom's */
open class InventoryClickEvent(view: InventoryView, val rawSlot: Int, val click: ClickType) : InventoryInteractEvent(view) {
    private val top get() = view.topInventory.size
    val clickedInventory get() = if (rawSlot < top) view.topInventory else view.bottomInventory
    val slot get() = if (rawSlot < top) rawSlot else rawSlot - top
    val currentItem get() = clickedInventory.getItem(slot)
    val isShiftClick get() = click.isShiftClick
}

class CraftItemEvent(val recipe: Recipe, view: InventoryView, rawSlot: Int, click: ClickType) : InventoryClickEvent(view, rawSlot, click)

class InventoryDragEvent(view: InventoryView) : InventoryInteractEvent(view)

class InventoryOpenEvent(view: InventoryView) : InventoryEvent(view), Cancellable {
    val player get() = view.player
    override var isCancelled = false
}

class InventoryCloseEvent(view: InventoryView) : InventoryEvent(view) {
    val player get() = view.player
}

