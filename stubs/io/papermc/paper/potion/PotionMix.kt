// A stand-in of Paper's API for tests and the example: a custom brewing mix.
package io.papermc.paper.potion

import org.bukkit.*
import org.bukkit.inventory.*

class PotionMix(override val key: NamespacedKey, val result: ItemStack, val input: RecipeChoice, val ingredient: RecipeChoice) : Keyed
