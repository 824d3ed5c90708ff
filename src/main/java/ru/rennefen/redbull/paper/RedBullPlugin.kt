/*
 * Sets up a Paper plugin. On enable it publishes version and player access to RedBullInfo, loads
 * config and stats, applies metrics, builds every item once, and registers recipes, listeners, a
 * command and repeating tasks, then connects the world API and Plan data when available. On
 * disable it clears the player access, stops metrics, disconnects, cancels the timers, removes the
 * recipes and saves the stats one last time. Stats are saved both on an async timer and at
 * shutdown, and joining players are shown the registered recipes.
 */
package ru.rennefen.redbull.paper

import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.scheduler.BukkitTask
import ru.rennefen.redbull.core.CANS
import ru.rennefen.redbull.core.RedBullInfo

class RedBullPlugin : JavaPlugin(), Listener {
    /** Loaded from config.yml on enable */
    @Volatile
    var settings = Settings()
        private set

    val collected = Collected()

    val wings = Wings(this)

    val stats by lazy { Stats(dataFolder.resolve("stats.yml")) }

    private val worldApi = WorldApiLink(this)

    /**
     * First built at the apply call in onEnable, which runs after loadStats, so it gets the counts
     * of an already loaded stats object.
     */
    private val metrics by lazy { PluginMetrics(this, stats.counts) }

    private val recipes by lazy { Recipes(server) }

    private val tasks = mutableListOf<BukkitTask>()

    override fun onEnable() {
        RedBullInfo.version = pluginMeta.version
        RedBullInfo.paper = true
        RedBullInfo.players = AllayPlayers(this)
        // allayTooOld returns a message or null, and only a message is logged.
        RedBullInfo.allayTooOld()?.let(logger::warning)
        // Settings must be loaded before the next line reads settings.metrics.
        loadSettings()
        loadStats()
        metrics.apply(settings.metrics)

        // Creating and serializing every item once checks the whole catalogue at startup
        for (id in Items.ids) checkNotNull(Items.create(id)).serializeAsBytes()

        recipes.register()

        val heart = Heart(this)
        val pack = Pack(this)
        val menu = Menu(this)
        val listeners: List<Listener> = listOf(
            this,
            Drinks(this),
            wings,
            collected,
            Symptoms(),
            Wanderers(),
            Loot(this),
            Upgrades(),
            pack,
            menu,
        )
        // The plugin itself is in the list so its onJoin handler receives events.
        for (listener in listeners) {
            server.pluginManager.registerEvents(listener, this)
        }

        registerCommand(
            "redbull",
            "Open your Red Bull collection; admins also give items and check caffeine",
            RedBullCommand(this, menu),
        )

        // Wings tick once a second, feathers every two ticks, the heart every two seconds
        tasks += server.scheduler.runTaskTimer(this, Runnable { wings.tick() }, 20, 20)
        tasks += server.scheduler.runTaskTimer(this, Runnable { wings.feathers() }, 2, 2)
        tasks += server.scheduler.runTaskTimer(this, Runnable { heart.tick() }, 40, 40)

        // Stats are saved off the main thread
        tasks += server.scheduler.runTaskTimerAsynchronously(
            this, Runnable { saveStats() }, SAVE_TICKS, SAVE_TICKS,
        )

        worldApi.connect()

        if (PlanData.available) PlanData.register(this)

        // Used only for the startup log line; a disabled pack wins over any URL.
        val packInfo = when {
            !settings.resourcePack.enabled -> "pack off"
            else -> pack.getUrl()?.let { "pack from $it" } ?: "no pack URL for a dev build"
        }
        logger.info(
            "Red Bull ${pluginMeta.version} is on: " +
                "${CANS.size} cans, ${recipes.keys.size} recipes, $packInfo"
        )
    }

    override fun onDisable() {
        RedBullInfo.players = null
        metrics.stop()
        worldApi.disconnect()
        // Timers are cancelled before the final saveStats so no new periodic save starts after it.
        tasks.forEach(BukkitTask::cancel)
        tasks.clear()
        recipes.unregister()
        saveStats()
    }

    /** Records an item handed to the player; a winged can also starts the wings watch */
    fun handed(player: Player, item: ItemStack) {
        collected.record(player, listOf(item))
        // Only the item whose id is "winged_can" starts the wings watch; any other item is just
        // recorded.
        if (Items.id(item) == "winged_can") wings.watch(player)
    }

    @EventHandler
    fun onJoin(event: PlayerJoinEvent) {
        event.player.discoverRecipes(recipes.keys)
    }

    private fun loadSettings() {
        val file = dataFolder.resolve("config.yml")
        // Passing false keeps an existing config.yml, so only a missing file is copied from the
        // jar.
        if (!file.exists()) saveResource("config.yml", false)
        // Any read or parse error falls back to default Settings and leaves the file untouched.
        settings = runCatching { Settings.parse(file.readText()) }
            .onFailure { logger.severe("config.yml has an error, using the defaults: ${it.message}") }
            .getOrDefault(Settings())
    }

    /** A broken stats file does not take the server down with it */
    private fun loadStats() {
        runCatching { stats.tally.load() }
            .onFailure {
                val file = dataFolder.resolve("stats.yml")
                logger.severe(
                    "stats.yml has an error, starting from zero and keeping it as stats.yml.broken: ${it.message}"
                )
                // Moving the broken file aside means the next save writes a new stats.yml instead
                // of losing the old contents.
                file.renameTo(dataFolder.resolve("stats.yml.broken"))
            }
    }

    private fun saveStats() {
        runCatching { stats.tally.save() }
            .onFailure { logger.warning("Couldn't save stats.yml: ${it.message}") }
    }

    private companion object {
        /**
         * 6000 ticks at 20 ticks a second is 300 seconds, so stats are saved every five minutes.
         */
        const val SAVE_TICKS = 6000L
    }
}
