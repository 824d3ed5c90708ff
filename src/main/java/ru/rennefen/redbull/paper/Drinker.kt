package ru.rennefen.redbull.paper

import kotlinx.serialization.Serializable

/** One player's lifetime in the ledger: caffeine in mg, [flight] in ms, cans by kind. */
@Serializable
data class Drinker(
    val name: String = "",
    val cans: Long = 0,
    val kinds: Map<String, Long> = emptyMap(),
    val caffeine: Long = 0,
    val overdoses: Long = 0,
    val flight: Long = 0,
) {
    val flightSeconds get() = flight / 1000

    /** The kind drunk most, the first listed on a tie; null before any can. */
    val favourite get() = kinds.maxByOrNull { it.value }?.key
}
