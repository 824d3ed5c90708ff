// A stand-in of Paper's API for tests and the example: entities, players among them.
package org.bukkit.entity

import java.util.UUID
import net.kyori.adventure.text.Component
import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.NamespacedKey
import org.bukkit.Sound
import org.bukkit.SoundCategory
import org.bukkit.Statistic
import org.bukkit.World
import org.bukkit.advancement.Advancement
import org.bukkit.advancement.AdvancementProgress
import org.bukkit.command.CommandSender
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryHolder
import org.bukkit.inventory.InventoryView
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.Merchant
import org.bukkit.inventory.PlayerInventory
import org.bukkit.persistence.PersistentDataContainer
import org.bukkit.potion.PotionEffect
import org.bukkit.potion.PotionEffectType
import org.bukkit.util.Vector

enum class EntityType { PLAYER, ITEM, COW, MOOSHROOM, WANDERING_TRADER }

interface Entity : CommandSender {
    val type: EntityType
    val uniqueId: UUID
    val location: Location
    val world: World
    var velocity: Vector
    val isOnGround: Boolean
    val isInWater: Boolean
    val isDead: Boolean
    val persistentDataContainer: PersistentDataContainer
}

interface Item : Entity {
    var itemStack: ItemStack
}

interface LivingEntity : Entity {
    val killer: Player?
    var health: Double
    var isGliding: Boolean
    val activePotionEffects: Collection<PotionEffect>
    fun addPotionEffect(effect: PotionEffect): Boolean
    fun getPotionEffect(type: PotionEffectType): PotionEffect?
}

interface Ageable : LivingEntity {
    fun isAdult(): Boolean
}

interface WanderingTrader : LivingEntity, Merchant

interface HumanEntity : LivingEntity, InventoryHolder {
    val inventory: PlayerInventory
    val enderChest: Inventory
    var gameMode: GameMode
    var exhaustion: Float
    val openInventory: InventoryView
    fun openInventory(inventory: Inventory): InventoryView?
    fun discoverRecipes(recipes: Collection<NamespacedKey>): Int
}

interface Player : HumanEntity {
    val isOnline: Boolean
    fun displayName(): Component
    fun getStatistic(statistic: Statistic): Int
    fun getAdvancementProgress(advancement: Advancement): AdvancementProgress
    fun playSound(location: Location, sound: Sound, volume: Float, pitch: Float)
    fun playSound(location: Location, sound: Sound, category: SoundCategory, volume: Float, pitch: Float)
}
