/*
 * Builds every custom item of the plugin as a Paper item stack and reads its identity back. Each
 * item carries a string id in its persistent data under ITEM, which id, canOf and create use to
 * map stacks and ids to one another. Most items start from base, which styles a potion stack,
 * clears its potion contents and lets each builder set its own model, lore, effects and drinking
 * behaviour. Crumpled and winged cans also record their flavour, so flavourOf can recover the can
 * they came from.
 */
package ru.rennefen.redbull.paper

import io.papermc.paper.datacomponent.DataComponentTypes
import io.papermc.paper.datacomponent.item.Consumable
import io.papermc.paper.datacomponent.item.Equippable
import io.papermc.paper.datacomponent.item.FoodProperties
import io.papermc.paper.datacomponent.item.ItemLore
import io.papermc.paper.datacomponent.item.PotionContents
import io.papermc.paper.datacomponent.item.UseRemainder
import io.papermc.paper.datacomponent.item.consumable.ItemUseAnimation
import net.kyori.adventure.key.Key
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.NamedTextColor
import org.bukkit.Color
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.Registry
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.ItemRarity
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType
import org.bukkit.potion.PotionEffect
import org.bukkit.potion.PotionType
import ru.rennefen.redbull.core.Bottles
import ru.rennefen.redbull.core.CANS
import ru.rennefen.redbull.core.Can
import ru.rennefen.redbull.core.Colors
import ru.rennefen.redbull.core.Effect
import ru.rennefen.redbull.core.can
import ru.rennefen.redbull.core.wingedCanExpiry
import ru.rennefen.redbull.core.wingedCanSeconds

/**
 * Creates the plugin's drinks and ingredients as item stacks.
 */
object Items {
    /**
     * Tags the stack in place with its id and returns the same stack, so it can be chained into
     * other builders.
     */
    private fun mark(item: ItemStack, id: String): ItemStack {
        item.editPersistentDataContainer {
            it.set(ITEM, PersistentDataType.STRING, id)
        }
        return item
    }

    /**
     * Used by every can: a 1.6 second drink with the honey bottle sound and no particles.
     */
    private fun drink(): Consumable {
        return Consumable.consumable().consumeSeconds(1.6f)
            .animation(ItemUseAnimation.DRINK)
            .sound(DRINK_SOUND)
            .hasConsumeParticles(false)
            .build()
    }

    private fun effects(color: Color?, effects: List<Effect>): PotionContents {
        val builder = PotionContents.potionContents()
        if (color != null) builder.customColor(color)
        // Effects whose id is not in the mob effect registry are skipped, so an unknown id leaves
        // the potion with fewer effects instead of failing.
        for (effect in effects) potionEffect(effect)?.let(builder::addCustomEffect)
        return builder.build()
    }

    /**
     * Duration is converted from seconds to ticks at 20 per second, so a 30 second effect lasts
     * 600 ticks; returns null when the registry has no effect under that key.
     */
    fun potionEffect(effect: Effect): PotionEffect? {
        return Registry.MOB_EFFECT[Key.key(effect.id)]
            ?.let { PotionEffect(it, effect.seconds * 20, effect.amplifier) }
    }

    /**
     * Clears the potion contents a plain potion stack starts with; callers that need effects set
     * them again afterwards.
     */
    private fun base(id: String, rarity: ItemRarity): ItemStack {
        val item = mark(ItemStack.of(Material.POTION), id)
        item.setData(DataComponentTypes.ITEM_MODEL, Key.key("redbull", id))
        item.setData(DataComponentTypes.CUSTOM_NAME, Texts.line("item.redbull.$id"))
        item.setData(DataComponentTypes.RARITY, rarity)
        item.unsetData(DataComponentTypes.POTION_CONTENTS)
        return item
    }

    /**
     * Cans with no recipe get the higher rarity.
     */
    private fun rarity(can: Can): ItemRarity {
        return if (can.recipe == null) ItemRarity.UNCOMMON else ItemRarity.COMMON
    }

    val ITEM = NamespacedKey("redbull", "item")
    private val FLAVOUR = NamespacedKey("redbull", "flavour")
    val EXPIRES = NamespacedKey("redbull", "expires")
    private val DRINK_SOUND = Key.key("minecraft:item.honey_bottle.drink")
    private val BILE_COLOR = Color.fromRGB(Colors.BILE)
    private val CRUDE_COLOR = Color.fromRGB(Colors.CRUDE_TAURINE)

    fun id(item: ItemStack?): String? {
        // Empty or null stacks yield null, as do stacks never tagged by mark.
        return item?.takeUnless(ItemStack::isEmpty)?.persistentDataContainer?.get(ITEM, PersistentDataType.STRING)
    }

    fun canOf(item: ItemStack?): Can? {
        // Null both for untagged stacks and for tagged ids that can() does not resolve to a can.
        return id(item)?.let(::can)
    }

    /**
     * Rebuilt on each read: every can id followed by the six extra ids that create handles by
     * name.
     */
    val ids: List<String>
        get() = CANS.map(Can::id) + listOf(
            "empty_can",
            "winged_can",
            "crumpled_can",
            "bull_bile",
            "crude_taurine",
            "taurine",
        )

    /**
     * The crumpled and winged variants use the first can in CANS as their flavour, so CANS must
     * not be empty; the winged can expires as computed from the current time. Unknown ids return
     * null.
     */
    fun create(id: String): ItemStack? {
        return when (id) {
            "empty_can" -> emptyCan()
            "crumpled_can" -> crumpledCan(CANS.first())
            "winged_can" -> CANS.first().let { wingedCan(it.wings, wingedCanExpiry(System.currentTimeMillis(), it.wings), it) }
            "bull_bile" -> bile()
            "crude_taurine" -> crudeTaurine()
            "taurine" -> taurine()
            else -> can(id)?.let(::can)
        }
    }

    /** A plain vanilla water bottle. */
    fun waterBottle(): ItemStack {
        val item = ItemStack.of(Material.POTION)
        item.setData(
            DataComponentTypes.POTION_CONTENTS,
            PotionContents.potionContents().potion(PotionType.WATER).build(),
        )
        return item
    }

    /**
     * The id check keeps plugin potions from counting as water even though they share the POTION
     * material.
     */
    fun isWaterBottle(item: ItemStack): Boolean {
        return item.type == Material.POTION && id(item) == null &&
            item.getData(DataComponentTypes.POTION_CONTENTS)?.potion() == PotionType.WATER
    }

    fun can(can: Can): ItemStack {
        // Lore is two lines: the flavour text in gray, then the slogan in gold.
        val item = base(can.id, rarity(can))
        item.setData(
            DataComponentTypes.LORE, ItemLore.lore(listOf(
                Texts.line("${can.translation}.flavour", NamedTextColor.GRAY),
                Texts.line(can.slogan, NamedTextColor.GOLD, true),
            ))
        )
        item.setData(DataComponentTypes.POTION_CONTENTS, effects(null, can.effects))
        item.setData(DataComponentTypes.CONSUMABLE, drink())
        // Drinking leaves a crumpled can of the same flavour behind.
        item.setData(DataComponentTypes.USE_REMAINDER, UseRemainder.useRemainder(crumpledCan(can)))
        // Sugared cans also restore a little hunger.
        if (!can.sugarfree) {
            // Two nutrition points and one saturation, edible even on a full hunger bar.
            item.setData(
                DataComponentTypes.FOOD, FoodProperties.food()
                    .nutrition(2).saturation(1f).canAlwaysEat(true).build(),
            )
        }
        return item
    }

    fun emptyCan(): ItemStack {
        // Removing the consumable stops the potion base from being drunk.
        val item = base("empty_can", ItemRarity.COMMON)
        item.unsetData(DataComponentTypes.CONSUMABLE)
        item.setData(DataComponentTypes.MAX_STACK_SIZE, 16)
        hint(item, "empty_can")
        return item
    }

    fun crumpledCan(can: Can): ItemStack {
        val item = base("crumpled_can", ItemRarity.COMMON)
        item.unsetData(DataComponentTypes.CONSUMABLE)
        // Replaces the generic model from base with the flavour's own crumpled model.
        item.setData(DataComponentTypes.ITEM_MODEL, Key.key("redbull", can.crumpled))
        item.setData(DataComponentTypes.MAX_STACK_SIZE, 64)
        item.setData(
            DataComponentTypes.LORE, ItemLore.lore(listOf(
                Texts.line(can.translation, NamedTextColor.GRAY),
                Texts.line("item.redbull.crumpled_can.hint", NamedTextColor.GRAY),
            ))
        )
        item.editPersistentDataContainer {
            // Stored so flavourOf can tell which can was crumpled.
            it.set(FLAVOUR, PersistentDataType.STRING, can.id)
        }
        return item
    }

    fun flavourOf(item: ItemStack): Can? {
        // Reads the flavour written by crumpledCan or wingedCan; null when absent.
        return item.persistentDataContainer.get(FLAVOUR, PersistentDataType.STRING)?.let(::can)
    }

    /**
     * The expiry time is supplied by the caller and stored as a long next to the flavour.
     */
    fun wingedCan(wings: Int, expires: Long, flavour: Can): ItemStack {
        val item = base("winged_can", ItemRarity.COMMON)
        item.unsetData(DataComponentTypes.CONSUMABLE)
        // The glider component lets the can be used for gliding, and equippable binds it to the
        // main hand with swapping turned off.
        item.setData(DataComponentTypes.GLIDER)
        item.setData(
            DataComponentTypes.EQUIPPABLE,
            Equippable.equippable(EquipmentSlot.HAND).swappable(false).build(),
        )
        // Durability holds one point more than the flight seconds, so if wingedCanSeconds returns
        // 10 the maximum damage is 11, starting undamaged.
        item.setData(DataComponentTypes.MAX_DAMAGE, wingedCanSeconds(wings) + 1)
        item.setData(DataComponentTypes.DAMAGE, 0)
        item.editPersistentDataContainer {
            it.set(EXPIRES, PersistentDataType.LONG, expires)
            it.set(FLAVOUR, PersistentDataType.STRING, flavour.id)
        }
        item.setData(
            DataComponentTypes.LORE, ItemLore.lore(listOf(
                Texts.line("item.redbull.winged_can.hint", NamedTextColor.GRAY),
                Texts.line(
                    "item.redbull.winged_can.fades", NamedTextColor.GRAY, false,
                    arrayOf(Component.text(wingedCanSeconds(wings))),
                ),
            ))
        )
        return item
    }

    fun bile(): ItemStack {
        // Starts as an ominous bottle but is given a potion's model, effects and drinking rules
        // below.
        val item = ItemStack.of(Material.OMINOUS_BOTTLE)
        mark(item, "bull_bile")
        // An ominous bottle restyled as a potion, borrowing the vanilla potion's
        // drinking behaviour and leftover bottle.
        val bottle = ItemStack.of(Material.POTION)
        // Without this the bottle would keep its vanilla omen amplifier.
        item.unsetData(DataComponentTypes.OMINOUS_BOTTLE_AMPLIFIER)
        item.setData(DataComponentTypes.ITEM_MODEL, Key.key("minecraft:potion"))
        item.setData(DataComponentTypes.CUSTOM_NAME, Texts.line("item.redbull.bull_bile"))
        item.setData(DataComponentTypes.RARITY, ItemRarity.COMMON)
        item.setData(DataComponentTypes.MAX_STACK_SIZE, 1)
        item.setData(DataComponentTypes.POTION_CONTENTS, effects(BILE_COLOR, Bottles.BILE))
        // The non-null assertions need a fresh vanilla potion to carry both components; if either
        // were missing this would throw.
        item.setData(
            DataComponentTypes.CONSUMABLE,
            bottle.getData(DataComponentTypes.CONSUMABLE)!!,
        )
        item.setData(
            DataComponentTypes.USE_REMAINDER,
            bottle.getData(DataComponentTypes.USE_REMAINDER)!!,
        )
        // Replaces any lore with the single hint line.
        hint(item, "bull_bile")
        return item
    }

    /**
     * Matches bile stored as a tagged POTION stack rather than the ominous bottle that bile now
     * builds.
     */
    fun isOldBile(item: ItemStack?): Boolean {
        // Bile made as a potion item rather than an ominous bottle.
        return item?.type == Material.POTION && id(item) == "bull_bile"
    }

    private fun bottle(id: String, color: Color, effects: List<Effect>): ItemStack {
        // Unlike base, this keeps the vanilla potion model and drinking, adding only a name, tint
        // and effects.
        val item = mark(ItemStack.of(Material.POTION), id)
        item.setData(DataComponentTypes.CUSTOM_NAME, Texts.line("item.redbull.$id"))
        item.setData(DataComponentTypes.POTION_CONTENTS, effects(color, effects))
        hint(item, id)
        return item
    }

    fun crudeTaurine(): ItemStack = bottle("crude_taurine", CRUDE_COLOR, Bottles.CRUDE_TAURINE)

    fun taurine(): ItemStack {
        // A potion base turned into a plain stackable ingredient that cannot be drunk.
        val item = base("taurine", ItemRarity.COMMON)
        item.unsetData(DataComponentTypes.CONSUMABLE)
        item.setData(DataComponentTypes.MAX_STACK_SIZE, 64)
        hint(item, "taurine")
        return item
    }

    /**
     * Overwrites the whole lore component with one gray hint line from the key's hint translation.
     */
    private fun hint(item: ItemStack, key: String) {
        item.setData(
            DataComponentTypes.LORE,
            ItemLore.lore(listOf(Texts.line("item.redbull.$key.hint", NamedTextColor.GRAY))),
        )
    }
}
