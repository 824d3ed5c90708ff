package ru.rennefen.redbull.paper

import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicBoolean

import org.bstats.bukkit.Metrics
import org.bstats.charts.AdvancedPie
import org.bstats.charts.SingleLineChart

/**
 *  bStats counters.
 *
 *  Each chart drains its counter from [MetricsCounts] when bStats
 *  collects it.
 */
internal class PluginMetrics(
    private val plugin: RedBullPlugin,
    private val counts: MetricsCounts,
) {
    /**
     * Null while not reporting; apply and stop keep it so.
     */
    private var metrics: Metrics? = null
    private val warned = AtomicBoolean()

    /**
     *  Applies the configured state. Does nothing when the state already
     *  holds, so every settings reload can call this unconditionally.
     */
    fun apply(enabled: Boolean) {
        if (!enabled) return stop()
        // Already reporting; a second Metrics would start a second reporter with duplicate charts.
        if (metrics != null) return

        // If construction throws, metrics stays null and the next apply tries again.
        metrics = safely(null) {
            Metrics(plugin, BSTATS_ID).apply {
                addCustomChart(SingleLineChart("cans_drunk", guarded(counts::drainCans)))
                addCustomChart(AdvancedPie("cans_by_kind", guarded(counts::drainKinds)))
                addCustomChart(SingleLineChart("caffeine_mg", guarded(counts::drainCaffeine)))
                addCustomChart(SingleLineChart("overdose_deaths", guarded(counts::drainOverdoses)))
                addCustomChart(SingleLineChart("wing_flight_seconds", guarded(counts::drainFlightSeconds)))
            }
        }
    }

    /** Shuts the reporter down */
    fun stop() {
        safely(Unit) { metrics?.shutdown() }
        // Cleared even when shutdown threw, so a later apply builds a fresh reporter.
        metrics = null
    }

    /** Wraps a source: the collector calls it, so it must not be allowed to throw */
    private fun <T> guarded(read: () -> T): Callable<T> = Callable { safely<T?>(null) { read() } }

    /**
     *  The one catch: a statistics channel must never break the plugin.
     *  Once warned, later failures stay quiet, so a broken backend
     *  cannot flood the log.
     */
    private fun <T> safely(fallback: T, block: () -> T): T = try {
        block()
    } catch (e: Throwable) {
        // compareAndSet lets only the first failure log, even when charts are read on another
        // thread.
        if (warned.compareAndSet(false, true)) {
            plugin.logger.warning("bStats failed, Red Bull goes on without it: $e")
        }
        fallback
    }

    companion object {
        const val BSTATS_ID = 35230
    }
}
