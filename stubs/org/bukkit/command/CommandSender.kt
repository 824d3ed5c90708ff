// A stand-in of Paper's API for tests and the example: whoever sends a command.
package org.bukkit.command

import net.kyori.adventure.audience.Audience
import net.kyori.adventure.text.Component

interface CommandSender : Audience {
    val name: String
    fun name(): Component = Component.text(name)
    fun hasPermission(name: String): Boolean
}
