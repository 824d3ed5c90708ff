// A stand-in of Paper's API for tests and the example: advancements and a player's progress in one.
package org.bukkit.advancement

import org.bukkit.Keyed

interface Advancement : Keyed {
    val criteria: Collection<String>
}

interface AdvancementProgress {
    val advancement: Advancement
    val isDone: Boolean
    val remainingCriteria: Collection<String>
    val awardedCriteria: Collection<String>
    fun awardCriteria(criteria: String): Boolean
}
