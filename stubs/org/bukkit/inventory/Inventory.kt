// A stand-in of Paper's API for tests and the example: inventories, their views and holders, and item enumerations.
package org.bukkit.inventory

import org.bukkit.entity.HumanEntity

interface InventoryHolder {
    fun getInventory(): Inventory
}

interface Inventory {
    val size: Int
    val holder: InventoryHolder?
    /** Every slot, null where empty */
    val contents: Array<ItemStack?>
    fun getItem(index: Int): ItemStack?
    fun setItem(index: Int, item: ItemStack?)
    /** Stacks what fits; returns what did not, by the index of the item given */
    fun addItem(vararg items: ItemStack): HashMap<Int, ItemStack>
}

interface PlayerInventory : Inventory {
    var heldItemSlot: Int
    var itemInMainHand: ItemStack
}

interface InventoryView {
    val topInventory: Inventory
    val bottomInventory: Inventory
    val player: HumanEntity
}

interface Merchant {
    var recipes: List<MerchantRecipe>
}

enum class ItemRarity { COMMON, UNCOMMON, RARE, EPIC }

enum class EquipmentSlot { HAND, OFF_HAND }
