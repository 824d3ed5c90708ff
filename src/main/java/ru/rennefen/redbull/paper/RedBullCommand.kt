/*
 * Handles the /redbull command: with no arguments it opens the menu for the running player, and
 * admins can also give items or read a player's caffeine. execute dispatches on the lowercased
 * first argument and resolves targets through player(), which falls back to the executor or sender
 * when no name is given. suggest offers completions only to holders of ADMIN.
 */
package ru.rennefen.redbull.paper

import io.papermc.paper.command.brigadier.BasicCommand
import io.papermc.paper.command.brigadier.CommandSourceStack
import java.util.Locale
import net.kyori.adventure.text.Component
import org.bukkit.Bukkit
import org.bukkit.entity.Player

class RedBullCommand(private val plugin: RedBullPlugin, private val menu: Menu) : BasicCommand {
    override fun execute(source: CommandSourceStack, args: Array<String>) {
        val sender = source.sender
        if (args.isEmpty()) {
            // The executor is tried before the sender, so a command run on behalf of a player
            // opens that player's menu; a non-player source gets the usage line.
            val player = source.executor as? Player ?: sender as? Player
            if (player == null) usage(source) else menu.open(player)
            return
        }
        // A non-admin who passes any argument gets the menu if they are a player, and no reply
        // otherwise.
        if (!sender.hasPermission(ADMIN)) {
            (sender as? Player)?.let(menu::open)
            return
        }
        when (args.firstOrNull()?.lowercase()) {
            "give" -> {
                val id = args.getOrNull(1) ?: run {
                    usage(source)
                    return
                }
                val base = Items.create(id)
                if (base == null) {
                    sender.sendMessage(Texts.text("redbull.command.unknown", Component.text(id)))
                    return
                }
                val target = player(source, args.getOrNull(2)) ?: run {
                    usage(source)
                    return
                }
                // A missing or non-numeric amount gives 1, and others are clamped, so "500" gives
                // 64 and "0" gives 1.
                val amount = args.getOrNull(3)?.toIntOrNull()?.coerceIn(1, 64) ?: 1
                repeat(amount) {
                    // addItem returns the stacks that did not fit, and those are dropped at the
                    // target's location.
                    target.inventory.addItem(base.clone()).values
                        .forEach { target.world.dropItem(target.location, it) }
                }
                // This is called once per command, whatever the amount.
                plugin.handed(target, base)
                sender.sendMessage(Texts.text("redbull.command.given", Component.text(amount), base.effectiveName(), target.name()))
            }
            "caffeine" -> {
                val target = player(source, args.getOrNull(1)) ?: run {
                    usage(source)
                    return
                }
                val snapshot = Caffeines.now(target)
                val stage = snapshot.stage(Caffeines.rules).name.lowercase(Locale.ROOT)
                sender.sendMessage(Texts.text(
                    "redbull.command.caffeine",
                    target.name(),
                    Component.text("%.1f".format(Locale.ROOT, snapshot.level)),
                    Component.text(Caffeines.rules.limit.toInt()),
                    // the overdose stage shares the crash text
                    Texts.text("redbull.stage." + if (stage == "overdose") "crash" else stage)
                ))
            }
            else -> usage(source)
        }
    }

    override fun suggest(source: CommandSourceStack, args: Array<String>): Collection<String> {
        if (!source.sender.hasPermission(ADMIN)) return emptyList()
        return when (args.size) {
            // An empty argument array is treated as an empty first word, so both subcommands are
            // offered.
            0, 1 -> listOf("give", "caffeine").filter { it.startsWith(args.firstOrNull().orEmpty()) }
            // The subcommand match here is case-sensitive, unlike execute, while player names
            // match regardless of case.
            2 -> if (args[0] == "give") Items.ids.filter { it.startsWith(args[1]) } else players(args[1])
            3 -> if (args[0] == "give") players(args[2]) else emptyList()
            else -> emptyList()
        }
    }

    private fun players(prefix: String) = Bukkit.getOnlinePlayers()
        .map(org.bukkit.entity.HumanEntity::getName)
        .filter { it.startsWith(prefix, true) }

    private fun player(source: CommandSourceStack, name: String?): Player? = when {
        // An unknown or offline name gives null, which callers answer with the usage line.
        name != null -> Bukkit.getPlayerExact(name)
        else -> source.executor as? Player ?: source.sender as? Player
    }

    private fun usage(source: CommandSourceStack) = source.sender.sendMessage(
        Component.text("/redbull · /redbull give <item> [player] [amount] · /redbull caffeine [player]")
    )

    companion object { const val ADMIN = "redbull.admin" }
}
