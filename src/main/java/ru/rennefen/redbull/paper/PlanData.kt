package ru.rennefen.redbull.paper

import com.djrapitops.plan.extension.Caller
import com.djrapitops.plan.extension.DataExtension
import com.djrapitops.plan.extension.ExtensionService
import com.djrapitops.plan.extension.annotation.NumberProvider
import com.djrapitops.plan.extension.annotation.PluginInfo
import com.djrapitops.plan.extension.annotation.StringProvider
import java.util.UUID
import org.bukkit.Bukkit
import org.bukkit.entity.Player

/** Red Bull's numbers in Plan, player by player, from the ledger. */
object PlanData {
    @Volatile
    private var caller: Caller? = null

    /** Whether a plugin named Plan is installed. */
    val available: Boolean get() = Bukkit.getPluginManager().getPlugin("Plan") != null

    fun register(plugin: RedBullPlugin) {
        // Plan failing never stops Red Bull; the values just stay out of Plan.
        caller = runCatching { ExtensionService.getInstance().register(Numbers(plugin)).orElse(null) }
            .onFailure { plugin.logger.warning("Plan didn't take Red Bull's numbers: $it") }
            .getOrNull()
    }

    /** Sends the player's values to Plan again. */
    fun update(player: Player) {
        caller?.updatePlayerData(player.uniqueId, player.name)
    }

    @PluginInfo(name = "Red Bull", iconName = "bolt")
    class Numbers(private val plugin: RedBullPlugin) : DataExtension {
        private fun of(player: UUID) = plugin.stats.tally.of(player)

        @NumberProvider(text = "Cans drunk", priority = 4, showInPlayerTable = true)
        fun cans(player: UUID) = of(player).cans

        @NumberProvider(text = "Caffeine, mg", priority = 3)
        fun caffeine(player: UUID) = of(player).caffeine

        @NumberProvider(text = "Overdose deaths", priority = 2)
        fun overdoses(player: UUID) = of(player).overdoses

        @NumberProvider(text = "Seconds of flight", priority = 1)
        fun flight(player: UUID) = of(player).flightSeconds

        @StringProvider(text = "Favourite can")
        fun favourite(player: UUID) = of(player).favourite ?: "-"
    }
}
