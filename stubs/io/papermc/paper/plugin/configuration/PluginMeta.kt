// A stand-in of Paper's API for tests and the example: what a plugin's descriptor says.
package io.papermc.paper.plugin.configuration

interface PluginMeta {
    val name: String
    val version: String
    val mainClass: String
}
