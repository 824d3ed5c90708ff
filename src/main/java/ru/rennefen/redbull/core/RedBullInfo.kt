package ru.rennefen.redbull.core

import java.util.UUID

/** What Allay's expansion reads of Red Bull's players; null for a player who is not online. */
interface RedBullPlayers {
    fun caffeine(player: UUID): Caffeine?
    fun collection(player: UUID): Set<String>?
    fun allTime(player: UUID): AllTime?
}

/** A player's all-time numbers: caffeine in mg; [favourite] is a namespaced can id. */
data class AllTime(
    val cans: Long,
    val caffeine: Long,
    val overdoses: Long,
    val flightSeconds: Long,
    val favourite: String?,
)

/** What the running plugin tells Allay: its version, the platform, and the live players. */
object RedBullInfo {
    @Volatile
    var version: String? = null

    @Volatile
    var paper: Boolean = false

    @Volatile
    var players: RedBullPlayers? = null

    /** The classes and methods of Allay's expansion API that Red Bull's items call. */
    private val NEEDED = mapOf(
        "chat.allay.expansion.ItemInfo" to listOf("of", "description", "name", "base", "recipe"),
        "chat.allay.expansion.Recipe" to listOf("brewing", "cooking"),
        "chat.allay.expansion.Ingredient" to listOf("potion", "item"),
    )

    /**
     * A warning when an installed Allay lacks the expansion API that Red Bull's items call; null
     * when Allay is absent or new enough.
     */
    fun allayTooOld(): String? {
        val loader = RedBullInfo::class.java.classLoader
        fun find(name: String) = runCatching { Class.forName(name, false, loader) }.getOrNull()
        // Without the item registry there is no Allay to list Red Bull's items in.
        if (find("chat.allay.expansion.ItemInfo") == null) return null
        val missing = NEEDED.flatMap { (name, methods) ->
            val type = find(name) ?: return@flatMap listOf(name)
            methods.filter { method -> type.methods.none { it.name == method } }.map { "$name.$it" }
        }
        return if (missing.isEmpty()) null
        else "Allay is too old for Red Bull's items, it lacks ${missing.joinToString()}: update Allay"
    }
}
