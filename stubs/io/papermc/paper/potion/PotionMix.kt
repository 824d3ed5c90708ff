// A stand-in of Paper's API for tests and the example: a custom brewing mix.
package io.papermc.paper.potion

import org.bukkit.Keyed
import org.bukkit.NamespacedKey
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.RecipeChoice

class PotionMix(override val key: NamespacedKey, val result: ItemStack, val input: RecipeChoice, val ingredient: RecipeChoice) : Keyed
