// A stand-in of Paper's API for tests and the example: item stacks with data components, persistent data and enchantments.
package org.bukkit.inventory

import io.papermc.paper.datacomponent.*
import io.papermc.paper.datacomponent.item.*
import io.papermc.paper.datacomponent.item.consumable.ItemUseAnimation
import io.papermc.paper.persistence.PersistentDataContainerView
import java.util.function.Consumer
import net.kyori.adventure.key.Key
import net.kyori.adventure.text.Component
import org.bukkit.Material
import org.bukkit.enchantments.Enchantment
import org.bukkit.persistence.*

class ItemStack private constructor(
    val type: Material,
    var amount: Int,
    private val data: MutableMap<DataComponentType, Any>,
    private val pdc: MemoryDataContainer,
    private val enchants: MutableMap<Enchantment, Int>,
) : Cloneable {
    val isEmpty get() = type == Material.AIR || amount <= 0
    val maxStackSize get() = getData(DataComponentTypes.MAX_STACK_SIZE) ?: 1
    val persistentDataContainer: PersistentDataContainerView get() = pdc
    val enchantments: Map<Enchantment, Int> get() = enchants.toMap()

    fun editPersistentDataContainer(consumer: Consumer<PersistentDataContainer>): Boolean {
        consumer.accept(pdc)
        return true
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> getData(type: DataComponentType.Valued<T>) = data[type] as T?
    fun <T : Any> setData(type: DataComponentType.Valued<T>, value: T) { data[type] = value }
    fun setData(type: DataComponentType.NonValued) { data[type] = Unit }
    fun hasData(type: DataComponentType) = type in data
    fun unsetData(type: DataComponentType) { data -= type }

    fun getEnchantmentLevel(enchantment: Enchantment) = enchants[enchantment] ?: 0
    fun addUnsafeEnchantment(enchantment: Enchantment, level: Int) { enchants[enchantment] = level }

    fun effectiveName(): Component =
        getData(DataComponentTypes.CUSTOM_NAME) ?: Component.translatable("item.minecraft.${type.key.value()}")

    fun asQuantity(qty: Int) = clone().also { it.amount = qty }

    /** Equal but for the amount */
    fun isSimilar(stack: ItemStack?) =
        stack != null && stack.type == type && stack.data == data && stack.pdc == pdc && stack.enchants == enchants

    /** Some bytes that stand for the stack; like Paper's, it refuses an empty one */
    fun serializeAsBytes(): ByteArray {
        require(!isEmpty) { "Empty itemstack cannot be serialized" }
        return toString().encodeToByteArray()
    }

    public override fun clone() = ItemStack(type, amount, LinkedHashMap(data), pdc.copy(), LinkedHashMap(enchants))
    override fun equals(other: Any?) = other is ItemStack && isSimilar(other) && other.amount == amount
    override fun hashCode() = (type.hashCode() * 31 + amount) * 31 + data.hashCode()
    override fun toString() = "ItemStack{$type x $amount, $data, $pdc${if (enchants.isEmpty()) "" else ", $enchants"}}"

    companion object {
        private val DRINK = Consumable.consumable().consumeSeconds(1.6f).animation(ItemUseAnimation.DRINK)
            .sound(Key.key("entity.generic.drink")).hasConsumeParticles(false).build()

        @JvmStatic fun empty() = of(Material.AIR, 0)

        /** A new stack with its material's vanilla components */
        @JvmStatic @JvmOverloads fun of(type: Material, amount: Int = 1): ItemStack {
            val data = linkedMapOf<DataComponentType, Any>(DataComponentTypes.MAX_STACK_SIZE to type.maxStackSize)
            when (type) {
                Material.POTION -> {
                    data[DataComponentTypes.POTION_CONTENTS] = PotionContents.potionContents().build()
                    data[DataComponentTypes.CONSUMABLE] = DRINK
                    data[DataComponentTypes.USE_REMAINDER] = UseRemainder.useRemainder(of(Material.GLASS_BOTTLE))
                }
                Material.OMINOUS_BOTTLE -> {
                    data[DataComponentTypes.CONSUMABLE] = DRINK
                    data[DataComponentTypes.OMINOUS_BOTTLE_AMPLIFIER] = OminousBottleAmplifier.amplifier(0)
                }
                Material.MILK_BUCKET -> {
                    data[DataComponentTypes.CONSUMABLE] = DRINK
                    data[DataComponentTypes.USE_REMAINDER] = UseRemainder.useRemainder(of(Material.BUCKET))
                }
                else -> Unit
            }
            return ItemStack(type, amount, data, MemoryDataContainer(), LinkedHashMap())
        }
    }
}
