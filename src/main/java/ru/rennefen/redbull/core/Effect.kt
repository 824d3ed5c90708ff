package ru.rennefen.redbull.core

/**
 * A potion effect a drink grants.
 *
 * @property id The namespaced effect id, e.g. `minecraft:speed`.
 * @property seconds How long it lasts.
 * @property amplifier Zero-based: 0 is level I.
 */
data class Effect(val id: String, val seconds: Int, val amplifier: Int = 0)

/** A can's recipe: its flavour item and its dye, both namespaced item ids. */
data class Recipe(val flavour: String, val dye: String)

/** Where a can turns up in generated chests: namespaced biome ids, and the chance per chest. */
data class Chests(val biomes: List<String>, val chance: Double)
