// The stand-in host's example: runs the built plugin jar for one player and prints what they were shown.
package host

import java.io.File
import org.bukkit.Material

/** Start with the plugin jar, e.g. target/redbull-1.0.0.jar; the server lives in ./run */
fun main(args: Array<String>) {
    val host = Host(File("run").apply { deleteRecursively(); mkdirs() })
    host.start(File(args.firstOrNull() ?: "target/redbull-1.0.0.jar"))
    val alex = host.join("Alex", op = true)
    host.dispatch(alex, "/redbull give original Alex 1")
    alex.inventory.heldItemSlot = alex.inventory.contents.indexOfFirst { it?.type == Material.POTION }
    alex.raise()
    alex.drink()
    host.tick(100)
    host.dispatch(alex, "/redbull caffeine")
    host.stop()

    println("Alex was told:")
    alex.messages.forEach { println("  " + plain(it)) }
    println("Alex's action bar showed:")
    alex.actionBars.forEach { println("  " + plain(it)) }
    println("Alex holds: ${alex.inventory.itemInMainHand.let { plain(it.effectiveName()) }}; effects: ${alex.activePotionEffects}")
    println("stats.yml:")
    println(File(host.dir, "plugins/${host.plugin.name}/stats.yml").readText())
}
