package ru.rennefen.redbull.core

import kotlin.random.Random

/**
 * Which cans wandering traders sell, and at what price. A trader sells only cans
 * that have a recipe.
 */
object Trades {
    /** Bounds for how many cans are offered per restock. */
    const val MIN_OFFERS = 1
    /**
     * Inclusive; pick passes MAX_OFFERS + 1 because nextInt excludes its upper bound.
     */
    const val MAX_OFFERS = 2

    /**
     * Not read by pick or price.
     */
    const val MAX_USES = 3

    /** Price of a can that is only crafted. */
    const val CRAFTED_PRICE = 6

    /** Price of a can that is also found in chests. */
    const val EDITION_PRICE = 10

    /** The cans a trader will actually sell: everything with a recipe, in a stable order. */
    val forSale: List<Can> get() = CANS.filter { it.recipe != null }

    /** Editions are worth more than the plain recipe cans. */
    fun price(can: Can): Int = if (can.chests == null) CRAFTED_PRICE else EDITION_PRICE

    /** A random batch of offers for one restock. */
    fun pick(random: Random): List<Can> = forSale.shuffled(random).take(random.nextInt(MIN_OFFERS, MAX_OFFERS + 1))
}
