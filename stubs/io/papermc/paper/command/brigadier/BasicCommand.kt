// A stand-in of Paper's API for tests and the example: a simple command and where it is run from.
package io.papermc.paper.command.brigadier

import org.bukkit.Location
import org.bukkit.command.CommandSender
import org.bukkit.entity.Entity

interface BasicCommand {
    fun execute(commandSourceStack: CommandSourceStack, args: Array<String>)
    fun suggest(commandSourceStack: CommandSourceStack, args: Array<String>): Collection<String> = emptyList()
}

interface CommandSourceStack {
    val location: Location
    val sender: CommandSender
    val executor: Entity?
}
