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

/** The player's collection, the can ids recorded as found. */
val HostPlayer.collected: List<String>? get() = persistentDataContainer.get(NamespacedKey("redbull", "collected"), PersistentDataType.LIST.strings())

/** The player's progress in one of the plugin's advancements. */
fun HostPlayer.progress(id: String) = getAdvancementProgress(host.advancements[NamespacedKey("redbull", id)]!!)

/** Calls a public method of one of the plugin's objects, which the tests cannot name. */
fun Any.call(name: String, vararg args: Any?): Any? = javaClass.methods.first { it.name == name }.invoke(this, *args)

/** The player's caffeine level as stored. */
val HostPlayer.caffeine: Double get() = persistentDataContainer.getOrDefault(NamespacedKey("redbull", "caffeine"), PersistentDataType.DOUBLE, 0.0)
