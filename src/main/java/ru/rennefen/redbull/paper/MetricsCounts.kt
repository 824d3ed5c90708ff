package ru.rennefen.redbull.paper

import ru.rennefen.redbull.core.CANS
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Plugin-wide anonymous counters for bStats.
 *
 * Each chart drains its counter on every sample: read and reset in one step.
 * Counters are updated and drained from different threads, so every counter is
 * thread-safe. The keys contain only can IDs and counters, no nicknames, UUIDs
 * or coordinates.
 */
class MetricsCounts {
    private val cans = AtomicLong()
    private val kinds = ConcurrentHashMap<String, AtomicLong>()
    private val caffeine = AtomicLong()
    private val overdoses = AtomicLong()
    private val flight = AtomicLong()

    fun drank(kind: String, milligrams: Long) {
        cans.incrementAndGet()
        // Only known can IDs get a counter, so the map stays bounded by CANS; unknown kinds still
        // count toward total cans and caffeine.
        if (kind in KINDS) kinds.computeIfAbsent(kind) { AtomicLong() }.incrementAndGet()
        caffeine.addAndGet(milligrams)
    }

    fun caffeine(milligrams: Long) {
        caffeine.addAndGet(milligrams)
    }

    fun overdose() {
        overdoses.incrementAndGet()
    }

    /**
     * Zero or negative durations are ignored, so the flight total never shrinks.
     */
    fun glided(millis: Long) {
        if (millis > 0) flight.addAndGet(millis)
    }

    /** Cans drunk since the last sample. */
    fun drainCans(): Int = cans.getAndSet(0).cut()

    /**
     * Kinds drained to zero are left out, so the pie shows only kinds drunk since the last sample.
     */
    fun drainKinds(): Map<String, Int> = buildMap {
        for ((kind, counter) in kinds) {
            val count = counter.getAndSet(0)
            if (count > 0) put(kind, count.cut())
        }
    }

    fun drainCaffeine(): Int = caffeine.getAndSet(0).cut()

    fun drainOverdoses(): Int = overdoses.getAndSet(0).cut()

    /** Seconds spent gliding since the last sample; the sub-second remainder is kept. */
    fun drainFlightSeconds(): Int = flight.getAndUpdate { it % 1000 }.let { (it / 1000).cut() }

    /**
     * Counters are long but charts take Int, so values are clamped to 0..Int.MAX_VALUE rather than
     * wrapped.
     */
    private fun Long.cut(): Int = coerceIn(0, Int.MAX_VALUE.toLong()).toInt()

    private companion object {
        val KINDS = CANS.mapTo(HashSet()) { it.id }
    }
}
