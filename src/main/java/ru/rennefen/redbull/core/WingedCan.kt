package ru.rennefen.redbull.core

/**
 * Seconds before the wings run out at which a warning is given.
 */
const val WINGS_WARNING_SECONDS = 10

const val SOFT_LANDING_SECONDS = 6

const val CRUMPLED_NUGGETS = 2

/** A minute, plus one second per wing. */
fun wingedCanSeconds(wings: Int): Int = wings + 60

/** When a winged can drunk at [drunkAt] wears off, in milliseconds. */
fun wingedCanExpiry(
    drunkAt: Long,
    wings: Int,
): Long = drunkAt + wingedCanSeconds(wings) * 1_000L

/** Seconds of the winged can per wing. */
fun wingedCanFlightPace(wings: Int): Double =
  wingedCanSeconds(wings).toDouble() / wings.coerceAtLeast(1)

/**
 * One minute, in milliseconds.
 */
const val WINGS_GRACE_MILLIS = 60_000L

const val WINGS_WARNING_FLIGHT_SECONDS = 5
