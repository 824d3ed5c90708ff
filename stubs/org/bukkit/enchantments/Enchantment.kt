// A stand-in of Paper's API for tests and the example: enchantments, as far as the plugin names them.
package org.bukkit.enchantments

import org.bukkit.*

abstract class Enchantment : Keyed {
    override fun toString() = key.asString()

    companion object {
        @JvmField val LOOTING: Enchantment = object : Enchantment() { override val key = NamespacedKey.minecraft("looting") }
    }
}
