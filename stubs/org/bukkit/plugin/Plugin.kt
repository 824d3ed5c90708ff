// A stand-in of Paper's API for tests and the example: plugins, their description and the manager that finds them.
package org.bukkit.plugin

import io.papermc.paper.plugin.configuration.PluginMeta
import java.io.File
import java.util.logging.Logger
import org.bukkit.Server
import org.bukkit.event.Listener

interface Plugin {
    val name: String
    val dataFolder: File
    val description: PluginDescriptionFile
    val pluginMeta: PluginMeta
    val logger: Logger
    val server: Server
    val isEnabled: Boolean
    fun onEnable()
    fun onDisable()
}

class PluginDescriptionFile(override val name: String, override val version: String, override val mainClass: String) : PluginMeta

interface PluginManager {
    fun registerEvents(listener: Listener, plugin: Plugin)
    fun getPlugin(name: String): Plugin?
}
