package ru.rennefen.redbull.paper

import host.Host
import host.HostPlayer
import host.plain
import java.io.File
import org.bukkit.NamespacedKey
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType

/**
 * A stand-in server running the plugin from target/classes, with the plugins [installed] by name
 * and, if given, this [config] as config.yml.
 */
fun server(vararg installed: String, config: String? = null): Host = Host().apply {
    installed.forEach { install(it) }
    config?.let { File(dir, "plugins/RedBull/config.yml").apply { parentFile.mkdirs() }.writeText(it) }
    start(File("target/classes"))
}

/** The plugin's item id of a stack, null for anything else. */
val ItemStack?.id: String? get() = this?.persistentDataContainer?.get(NamespacedKey("redbull", "item"), PersistentDataType.STRING)

/** Everything the player was told, chat and action bar, as plain text. */
val HostPlayer.shown: List<String> get() = (messages + actionBars).map(::plain)

/** The player's caffeine level as stored. */
val HostPlayer.caffeine: Double get() = persistentDataContainer.getOrDefault(NamespacedKey("redbull", "caffeine"), PersistentDataType.DOUBLE, 0.0)
